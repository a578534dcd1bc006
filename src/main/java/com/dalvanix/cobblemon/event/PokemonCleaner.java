/*
 * Runs a timed cleanup that discards wild Pokémon entities in each server dimension, plus a manual
 * cleanup across all dimensions. On every post-tick of a server level, onLevelTick first lets
 * handleCleanupCountdown send timed warnings, then calls cleanPokemonInDimension once the
 * configured interval has passed since that dimension's recorded clean time. Both cleanup paths
 * scan the level's entities, filter them through shouldCleanPokemon and discard at most the
 * configured maximum. Two static concurrent maps hold per-dimension state: the game time of the
 * last clean and the warning flags. resetCleanTimers and getStats read or clear those maps.
 */
package com.dalvanix.cobblemon.event;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalvanix.cobblemon.RainClean;
import com.dalvanix.cobblemon.config.PokemonCleanerConfig;
import com.dalvanix.cobblemon.util.LangUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = RainClean.MODID)
public class PokemonCleaner {
    private static final Logger LOGGER = LoggerFactory.getLogger("RainClean/PokemonCleaner");
    /**
     * Keyed per dimension. A dimension's first tick is taken as its last clean, so its first clean
     * comes one full interval later.
     */
    private static final Map<Level, Long> lastCleanTime = new ConcurrentHashMap<>();
    /**
     * Per-dimension warning flags, created lazily by handleCleanupCountdown and removed after each
     * automatic clean so the next interval starts with no warnings sent.
     */
    private static final Map<ServerLevel, CleanupCountdown> countdownMap = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!PokemonCleanerConfig.isEnabled()) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // 检查是否为服务端维度
        if (level.isClientSide()) {
            return;
        }

        long currentTime = level.getGameTime();
        // computeIfAbsent records the current time on a dimension's first tick, so currentTime -
        // lastTime is 0 and nothing is cleaned until a full interval has elapsed.
        long lastTime = lastCleanTime.computeIfAbsent(level, k -> currentTime);
        long cleanInterval = PokemonCleanerConfig.getCleanInterval();

        // 处理清理前警告和等待通知
        handleCleanupCountdown(level, currentTime, cleanInterval);

        // The time is stored even when the dimension is disabled and nothing was removed, so a
        // disabled dimension still restarts its interval each time it comes due.
        if (currentTime - lastTime >= cleanInterval) {
            cleanPokemonInDimension(level);
            lastCleanTime.put(level, currentTime);
            countdownMap.remove(level); // 清理后重置倒计时

            if (PokemonCleanerConfig.isDebugEnabled()) {
                LOGGER.debug("Debug clean check for dimension: {}", level.dimension().location());
            }
        }
    }

    /**
     * 处理清理倒计时和警告通知
     */
    private static void handleCleanupCountdown(ServerLevel level, long currentTime, long cleanInterval) {
        // Notifications being off also skips creating countdown state, so countdownMap stays
        // empty.
        if (!PokemonCleanerConfig.enablePlayerNotifications()) {
            return;
        }

        String dimensionName = level.dimension().location().toString();
        if (!shouldCleanInDimension(dimensionName)) {
            return;
        }

        // The default of 0 is not reached from onLevelTick, which always stores an entry before
        // calling this.
        long lastTime = lastCleanTime.getOrDefault(level, 0L);
        long timeUntilClean = cleanInterval - (currentTime - lastTime);
        // Game time counts 20 ticks per second, and integer division truncates. Example: interval
        // 6000, elapsed 5400 gives 600 ticks, which is 30 seconds. With 219 ticks left the result
        // is 10, so a 10-second warning fires about 0.95 seconds early.
        long secondsUntilClean = timeUntilClean / 20; // 转换为秒

        int firstWarning = PokemonCleanerConfig.firstWarningTime();
        int secondWarning = PokemonCleanerConfig.secondWarningTime();

        CleanupCountdown countdown = countdownMap.computeIfAbsent(level, k -> new CleanupCountdown());

        // 第一次警告
        if (secondsUntilClean <= firstWarning && !countdown.firstWarningSent) {
            notifyAllPlayers(level, "warning.first_warning", firstWarning);
            countdown.firstWarningSent = true;

            if (PokemonCleanerConfig.isDebugEnabled()) {
                LOGGER.debug("First warning sent for dimension: {} in {} seconds", dimensionName, firstWarning);
            }
        }

        // 第二次警告
        if (secondsUntilClean <= secondWarning && !countdown.secondWarningSent) {
            notifyAllPlayers(level, "warning.second_warning", secondWarning);
            countdown.secondWarningSent = true;

            if (PokemonCleanerConfig.isDebugEnabled()) {
                LOGGER.debug("Second warning sent for dimension: {} in {} seconds", dimensionName, secondWarning);
            }
        }

        // 距离清理还早于第一次警告时，重置警告状态
        if (secondsUntilClean > firstWarning) {
            countdown.firstWarningSent = false;
            countdown.secondWarningSent = false;
        }
    }

    /**
     * 通知所有玩家本次维度的消息
     */
    private static void notifyAllPlayers(ServerLevel level, String messageKey, Object... args) {
        // Any failure while building or sending the message is only logged, so a notification
        // problem never aborts the tick or the cleanup.
        try {
            Component message = LangUtils.getComponent(messageKey, args);

            // Only players currently in this level receive the message.
            for (ServerPlayer player : level.players()) {
                player.sendSystemMessage(message);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to notify players: {}", e.getMessage());
        }
    }

    /**
     * 通知清理结果
     */
    private static void notifyCleanupResult(ServerLevel level, int cleanedCount) {
        if (!PokemonCleanerConfig.enablePlayerNotifications()) {
            return;
        }

        // Zero removals sends nothing, unlike the manual path.
        if (cleanedCount > 0) {
            if (PokemonCleanerConfig.showCleanCount()) {
                notifyAllPlayers(level, "cleanup.completed", cleanedCount);
            } else {
                notifyAllPlayers(level, "cleanup.completed_no_count");
            }
        }
    }

    /**
     * 清理维度中的宝可梦实体
     */
    private static int cleanPokemonInDimension(ServerLevel level) {
        String dimensionName = level.dimension().location().toString();
        int cleanedCount = 0;
        // The size check runs after each add, so the loop stops once the list reaches maxClean.
        // With maxClean of 0 or less, one entity is still removed whenever any qualifies.
        int maxClean = PokemonCleanerConfig.getMaxCleanPerCycle();

        // A disabled dimension returns 0 without scanning, and onLevelTick still records it as
        // cleaned.
        if (!shouldCleanInDimension(dimensionName)) {
            return 0;
        }

        // 获取维度中的所有实体
        Iterable<Entity> entities = level.getAllEntities();
        // Candidates are collected first and discarded afterwards, so the entity collection is not
        // changed while it is being iterated.
        List<PokemonEntity> pokemonToRemove = new ArrayList<>();

        for (Entity entity : entities) {
            if (!(entity instanceof PokemonEntity pokemonEntity)) {
                continue;
            }

            // 前置条件检查
            if (shouldCleanPokemon(pokemonEntity, dimensionName)) {
                pokemonToRemove.add(pokemonEntity);

                // 限制单次清理数量
                if (pokemonToRemove.size() >= maxClean) {
                    break;
                }
            }
        }

        // 移除宝可梦
        for (PokemonEntity pokemon : pokemonToRemove) {
            // DISCARDED removes the entity without a death, and cleanedCount counts exactly the
            // entities passed to remove.
            pokemon.remove(Entity.RemovalReason.DISCARDED);
            cleanedCount++;
        }

        if (cleanedCount > 0) {
            LOGGER.info("Auto clean completed in {}: {} Pokemon removed", dimensionName, cleanedCount);
            notifyCleanupResult(level, cleanedCount);
        } else if (PokemonCleanerConfig.isDebugEnabled()) {
            LOGGER.debug("No Pokemon cleaned in dimension: {}", dimensionName);
        }

        return cleanedCount;
    }

    /**
     * 判断宝可梦是否应该被清理的前置条件检查
     */
    private static boolean shouldCleanPokemon(PokemonEntity pokemon, String dimensionName) {
        // 1. 正在战斗,返回 false
        if (pokemon.isBattling()) {
            return false;
        }

        // 2. 有主人,返回 false
        if (pokemon.getOwner() != null) {
            return false;
        }

        // 3. 白名单返回 false
        if (isWhitelisted(pokemon)) {
            return false;
        }

        // 4. 闪光宝可梦保护返回 false
        if (isShinyAndProtected(pokemon)) {
            return false;
        }

        // 5. 进化中,返回 false
        if (pokemon.isEvolving()) {
            return false;
        }

        // 6. 忙碌状态,返回 false
        if (pokemon.isBusy()) {
            return false;
        }

        // 7. 被拴住,返回 false
        if (pokemon.getTethering() != null) {
            return false;
        }

        // 8. 被其他实体附在上面,返回 false
        if (!pokemon.getPassengers().isEmpty()) {
            return false;
        }

        // 9. 不应该保存的宝可梦,返回 false
        if (!pokemon.shouldBeSaved()) {
            return false;
        }

        // 10. 只排除已经在排队删除的宝可梦
        if (isMarkedForRemoval(pokemon)) {
            return false;
        }

        
        // Repeats the dimension check from the callers, so a Pokémon passes only if the dimension
        // is also enabled.
        return shouldCleanInDimension(dimensionName);
    }

    /**
     * 检查是否为闪光宝可梦且应该保护
     */
    private static boolean isShinyAndProtected(PokemonEntity pokemon) {
        // With protection disabled, shinies are treated like any other Pokémon and no debug line
        // is logged.
        if (!PokemonCleanerConfig.protectShiny()) {
            return false;
        }

        try {
            Pokemon pokemonData = pokemon.getPokemon();
            if (pokemonData != null && pokemonData.getShiny()) {
                if (PokemonCleanerConfig.isDebugEnabled()) {
                    LOGGER.debug("Protected shiny Pokemon: {}", pokemonData.getSpecies().getName());
                }
                return true;
            }
        } catch (Exception e) {
            if (PokemonCleanerConfig.isDebugEnabled()) {
                LOGGER.warn("Error checking shiny status: {}", e.getMessage());
            }
        }

        return false;
    }

    /**
     * 检查维度是否允许清理
     */
    private static boolean shouldCleanInDimension(String dimensionName) {
        // Matches the dimension's full resource location string. Every dimension other than the
        // three vanilla ones shares the single cleanInOtherDimensions setting.
        return switch (dimensionName) {
            case "minecraft:overworld" -> PokemonCleanerConfig.cleanInOverworld();
            case "minecraft:the_nether" -> PokemonCleanerConfig.cleanInNether();
            case "minecraft:the_end" -> PokemonCleanerConfig.cleanInEnd();
            default -> PokemonCleanerConfig.cleanInOtherDimensions();
        };
    }

    /**
     * 检查是否已在内部标记移除
     */
    private static boolean isMarkedForRemoval(PokemonEntity pokemon) {
        try {
            // 使用反射检查 queuedToDespawn 字段
            Field field = PokemonEntity.class.getDeclaredField("queuedToDespawn");
            field.setAccessible(true);
            return (Boolean) field.get(pokemon);
        } catch (Exception e) {
            if (PokemonCleanerConfig.isDebugEnabled()) {
                LOGGER.warn("Error checking queued status: {}", e.getMessage());
            }
            // 如果反射失败，返回 false 继续清理
            return false;
        }
    }

    /**
     * 检查宝可梦是否在白名单中
     */
    private static boolean isWhitelisted(PokemonEntity pokemon) {
        try {
            Pokemon pokemonData = pokemon.getPokemon();
            // Missing Pokémon data counts as not whitelisted.
            if (pokemonData == null) {
                return false;
            }

            // Only the species name is lowercased, so a whitelist entry matches only if it is
            // stored in lowercase.
            String speciesName = pokemonData.getSpecies().getName().toLowerCase();
            var whitelist = PokemonCleanerConfig.getWhitelistedSpecies();

            return whitelist.contains(speciesName);
        } catch (Exception e) {
            if (PokemonCleanerConfig.isDebugEnabled()) {
                LOGGER.warn("Error checking species: {}", e.getMessage());
            }
            // An error while reading the species protects the Pokémon from removal.
            return true;
        }
    }
    
    /**
     * 手动触发全维度清理
     */
    public static void manualCleanAllDimensions() {
        // The manual path never reads or updates lastCleanTime or countdownMap, so it does not
        // shift the automatic schedule.
        if (!PokemonCleanerConfig.isEnabled()) {
            LOGGER.warn("Cleaner is disabled");
            return;
        }

        LOGGER.info("Manual clean started");

        if (PokemonCleanerConfig.enablePlayerNotifications()) {
            // Sent before the server null check. If there is no server, notifyAllPlayersGlobal
            // returns without sending.
            notifyAllPlayersGlobal("warning.manual_clean_start");
        }

        if (ServerLifecycleHooks.getCurrentServer() != null) {
            int totalCleaned = 0;
            int protectedShinyCount = 0;
            int protectedWhitelistCount = 0;

            for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
                String dimensionName = level.dimension().location().toString();

                // Levels whose dimension is disabled are skipped entirely and contribute nothing
                // to the totals.
                if (shouldCleanInDimension(dimensionName)) {
                    CleanResult result = cleanPokemonInDimensionManual(level);

                    totalCleaned += result.cleanedCount;
                    protectedShinyCount += result.protectedShinyCount;
                    protectedWhitelistCount += result.protectedWhitelistCount;

                    LOGGER.info("Manual clean in {}: {} Pokemon removed", dimensionName, result.cleanedCount);
                }
            }

            LOGGER.info("Manual clean completed: {} Pokemon removed, {} shiny protected, {} whitelist protected",
                    totalCleaned, protectedShinyCount, protectedWhitelistCount);

            if (PokemonCleanerConfig.enablePlayerNotifications()) {
                // Unlike the automatic path, a completion message is always sent, and the no-count
                // variant is used when nothing was removed.
                if (totalCleaned > 0 && PokemonCleanerConfig.showCleanCount()) {
                    notifyAllPlayersGlobal("cleanup.completed", totalCleaned);
                } else {
                    notifyAllPlayersGlobal("cleanup.completed_no_count");
                }
            }
        }
    }

    /**
     * 通知所有在线玩家（用于全局消息）
     */
    private static void notifyAllPlayersGlobal(String messageKey, Object... args) {
        // Guards the case where no server is running, so the method never fails without one.
        if (ServerLifecycleHooks.getCurrentServer() == null) {
            return;
        }

        try {
            Component message = LangUtils.getComponent(messageKey, args);

            // Sends to every online player in every dimension, unlike notifyAllPlayers, which is
            // limited to one level.
            for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) {
                player.sendSystemMessage(message);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to notify all players: {}", e.getMessage());
        }
    }

    /**
     * 手动清理的单维度方法（包含统计信息）
     */
    private static CleanResult cleanPokemonInDimensionManual(ServerLevel level) {
        String dimensionName = level.dimension().location().toString();
        int cleanedCount = 0;
        int protectedShinyCount = 0;
        int protectedWhitelistCount = 0;
        // Same collection and cap rules as cleanPokemonInDimension, but it does not log or notify
        // per dimension, and its caller checks whether the dimension is enabled.
        int maxClean = PokemonCleanerConfig.getMaxCleanPerCycle();

        Iterable<Entity> entities = level.getAllEntities();
        List<PokemonEntity> pokemonToRemove = new ArrayList<>();

        for (Entity entity : entities) {
            if (!(entity instanceof PokemonEntity pokemonEntity)) {
                continue;
            }

            // A rejected Pokémon is counted as shiny-protected if it is shiny under protection,
            // even when it was actually rejected for another reason, such as having an owner.
            // Shiny is tested first, so a shiny whitelisted species counts only as shiny.
            if (!shouldCleanPokemon(pokemonEntity, dimensionName)) {
                // 统计被保护的数量
                if (isShinyAndProtected(pokemonEntity)) {
                    protectedShinyCount++;
                } else if (isWhitelisted(pokemonEntity)) {
                    protectedWhitelistCount++;
                }
                continue;
            }

            pokemonToRemove.add(pokemonEntity);

            // The break also stops the protection counting, so entities after the cap are not
            // included in the statistics.
            if (pokemonToRemove.size() >= maxClean) {
                break;
            }
        }

        // 移除宝可梦
        for (PokemonEntity pokemon : pokemonToRemove) {
            pokemon.remove(Entity.RemovalReason.DISCARDED);
            cleanedCount++;
        }

        return new CleanResult(cleanedCount, protectedShinyCount, protectedWhitelistCount);
    }

    /**
     * 清理结果统计类
     */
    private static class CleanResult {
        public final int cleanedCount;
        public final int protectedShinyCount;
        public final int protectedWhitelistCount;

        public CleanResult(int cleanedCount, int protectedShinyCount, int protectedWhitelistCount) {
            this.cleanedCount = cleanedCount;
            this.protectedShinyCount = protectedShinyCount;
            this.protectedWhitelistCount = protectedWhitelistCount;
        }
    }

    /**
     * 清理倒计时状态类
     */
    private static class CleanupCountdown {
        boolean firstWarningSent = false;
        boolean secondWarningSent = false;
    }

    /**
     * 获取当前配置信息
     */
    public static String getConfigInfo() {
        // Reads every value from the config on each call, so the string reflects the current
        // settings.
        return String.format("Config - Enabled: %s, Interval: %d, Max: %d, Protect Shiny: %s, Whitelist: %s, Notifications: %s, First Warn: %d, Second Warn: %d, Show Count: %s",
                PokemonCleanerConfig.isEnabled(),
                PokemonCleanerConfig.getCleanInterval(),
                PokemonCleanerConfig.getMaxCleanPerCycle(),
                PokemonCleanerConfig.protectShiny(),
                PokemonCleanerConfig.getWhitelistedSpecies(),
                PokemonCleanerConfig.enablePlayerNotifications(),
                PokemonCleanerConfig.firstWarningTime(),
                PokemonCleanerConfig.secondWarningTime(),
                PokemonCleanerConfig.showCleanCount());
    }

    /**
     * 重置清理计时器
     */
    public static void resetCleanTimers() {
        // After a reset, each dimension's next tick starts a full interval anew.
        lastCleanTime.clear();
        // Clearing the countdowns as well lets warnings fire again for the new intervals.
        countdownMap.clear();
        LOGGER.info("Clean timers reset");
    }

    /**
     * 获取清理统计信息
     */
    public static Map<String, Object> getStats() {
        Map<String, Object> stats = new HashMap<>();
        // Copies the map so callers get a snapshot that later ticks don't change. Its keys are
        // Level objects, not dimension names.
        stats.put("lastCleanTimes", new HashMap<>(lastCleanTime));
        stats.put("totalDimensionsTracked", lastCleanTime.size());
        stats.put("countdownDimensions", countdownMap.size());
        stats.put("cleanerEnabled", PokemonCleanerConfig.isEnabled());
        stats.put("cleanInterval", PokemonCleanerConfig.getCleanInterval());
        stats.put("playerNotifications", PokemonCleanerConfig.enablePlayerNotifications());
        return stats;
    }
}
