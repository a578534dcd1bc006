/*
 * Declares the mod's settings as a NeoForge config spec and exposes them through static getters. A
 * static initializer runs the builder over the nested Config constructor, which defines every
 * option under one cleaner section. That run yields two things: the spec, which the mod class
 * registers as a COMMON config, and the Config instance that holds the value handles. The static
 * getters read through those handles on each call, so they depend on the spec having been
 * registered and loaded first.
 */
package com.dalvanix.cobblemon.config;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 宝可梦清理器配置类
 * 
 * 提供配置选项来控制宝可梦清理器的行为
 * Provides configuration options to control the behavior of the Pokemon cleaner
 */
public class PokemonCleanerConfig {
    /**
     * SPEC and CONFIG come from the same builder pass, so the spec describes exactly the options
     * whose handles CONFIG holds.
     */
    public static final ModConfigSpec SPEC;
    public static final Config CONFIG;

    static {
        // 构建配置规范
        Pair<Config, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(Config::new);
        // configure creates Config with the builder, so its constructor defines every option, then
        // builds the spec and returns both as a pair: the right side is the spec and the left side
        // is the Config instance.
        SPEC = specPair.getRight();
        CONFIG = specPair.getLeft();
    }

    /**
     * 配置内部类，包含所有配置选项
     */
    public static class Config {
        
        // 基础设置
        public final ModConfigSpec.BooleanValue enableCleaner;
        /**
         * Stored in ticks, not seconds, and limited to 100 through 72000, which is 5 seconds to 60
         * minutes at 20 ticks per second.
         */
        public final ModConfigSpec.LongValue cleanInterval;
        
        // 白名单设置
        public final ModConfigSpec.ConfigValue<List<? extends String>> whitelistedSpecies;
        
        // 维度设置
        public final ModConfigSpec.BooleanValue cleanOverworld;
        /**
         * Each dimension flag is an independent boolean, and all four default to true, so every
         * dimension is cleaned unless it is switched off.
         */
        public final ModConfigSpec.BooleanValue cleanNether;
        public final ModConfigSpec.BooleanValue cleanEnd;
        public final ModConfigSpec.BooleanValue cleanOtherDimensions;
        
        // 高级设置
        public final ModConfigSpec.BooleanValue enableDebugLog;
        /**
         * Allowed range is 1 to 500, with a default of 50.
         */
        public final ModConfigSpec.IntValue maxCleanPerCycle;
        public final ModConfigSpec.BooleanValue protectShinyPokemon;
        
        // 通知设置
        public final ModConfigSpec.BooleanValue enablePlayerNotifications;
        /**
         * Both warning times count seconds before cleanup: the first allows 10 to 300 with a
         * default of 60, and the second allows 5 to 60 with a default of 30.
         */
        public final ModConfigSpec.IntValue firstWarningTime;
        public final ModConfigSpec.IntValue secondWarningTime;
        public final ModConfigSpec.BooleanValue showCleanCount;

        /**
         * The order of these define calls sets the key order in the generated file, and every
         * define must sit between push and pop so its key lands in the cleaner section.
         */
        public Config(ModConfigSpec.Builder builder) {
            // push opens a named section, so every key below is addressed as cleaner.<name>, and
            // the preceding comment call attaches to that section.
            builder.comment("Pokemon Cleaner Configuration - 宝可梦清理器配置").push("cleaner");
            
            // 基础设置
            enableCleaner = builder
                .comment("Enable/disable the Pokemon cleaner - 启用/禁用宝可梦清理器")
                .translation("rainclean.config.enableCleaner")
                .define("enableCleaner", true);
            
            // The default of 6000 ticks is 5 minutes, and the long literals match the LongValue
            // handle type.
            cleanInterval = builder
                .comment("Clean interval in ticks (20 ticks = 1 second) - 清理间隔（刻），20刻=1秒")
                .translation("rainclean.config.cleanInterval")
                .defineInRange("cleanInterval", 6000L, 100L, 72000L);
            
            // 白名单设置
            whitelistedSpecies = builder
                .comment("Whitelisted Pokemon species that will not be cleaned - 不会被清理的白名单宝可梦种类")
                .translation("rainclean.config.whitelistedSpecies")
                .defineList("whitelistedSpecies", 
                    Arrays.asList("pikachu", "charizard", "eevee", "lucario", "garchomp"),
                    obj -> obj instanceof String);
            
            // 维度设置
            cleanOverworld = builder
                .comment("Clean Pokemon in Overworld - 在主世界清理宝可梦")
                .translation("rainclean.config.cleanOverworld")
                .define("cleanOverworld", true);
            
            cleanNether = builder
                .comment("Clean Pokemon in Nether - 在下界清理宝可梦")
                .translation("rainclean.config.cleanNether")
                .define("cleanNether", true);
            
            cleanEnd = builder
                .comment("Clean Pokemon in End - 在末地清理宝可梦")
                .translation("rainclean.config.cleanEnd")
                .define("cleanEnd", true);
            
            cleanOtherDimensions = builder
                .comment("Clean Pokemon in other dimensions - 在其他维度清理宝可梦")
                .translation("rainclean.config.cleanOtherDimensions")
                .define("cleanOtherDimensions", true);
            
            // 高级设置
            enableDebugLog = builder
                .comment("Enable debug logging - 启用调试日志")
                .translation("rainclean.config.enableDebugLog")
                .define("enableDebugLog", false);
            
            maxCleanPerCycle = builder
                .comment("Maximum number of Pokemon to clean per cycle - 每次清理周期最多清理的宝可梦数量")
                .translation("rainclean.config.maxCleanPerCycle")
                .defineInRange("maxCleanPerCycle", 50, 1, 500);
            
            protectShinyPokemon = builder
                .comment("Protect shiny Pokemon from being cleaned - 保护闪光宝可梦不被清理")
                .translation("rainclean.config.protectShinyPokemon")
                .define("protectShinyPokemon", true);
            
            // 通知设置
            enablePlayerNotifications = builder
                .comment("Enable player notifications before cleanup - 在清理前启用玩家通知")
                .translation("rainclean.config.enablePlayerNotifications")
                .define("enablePlayerNotifications", true);
            
            firstWarningTime = builder
                .comment("First warning time in seconds before cleanup - 清理前的第一次警告时间（秒）")
                .translation("rainclean.config.firstWarningTime")
                .defineInRange("firstWarningTime", 60, 10, 300);
            
            secondWarningTime = builder
                .comment("Second warning time in seconds before cleanup - 清理前的第二次警告时间（秒）")
                .translation("rainclean.config.secondWarningTime")
                .defineInRange("secondWarningTime", 30, 5, 60);
            
            showCleanCount = builder
                .comment("Show cleanup count in notifications - 在通知中显示清理数量")
                .translation("rainclean.config.showCleanCount")
                .define("showCleanCount", true);
            
            // pop closes the cleaner section opened by push, so the two calls must stay paired.
            builder.pop();
        }
    }
    
    /**
     * 获取清理器是否启用
     */
    public static boolean isEnabled() {
        // Each getter calls get() on its handle every time, so callers see the currently loaded
        // value rather than one cached at startup.
        return CONFIG.enableCleaner.get();
    }
    
    /**
     * 获取清理间隔
     */
    public static long getCleanInterval() {
        // Returns ticks, so dividing by 20 gives seconds; for example, the 6000 default gives 300
        // seconds.
        return CONFIG.cleanInterval.get();
    }
    
    /**
     * 获取最大清理数量
     */
    public static int getMaxCleanPerCycle() {
        return CONFIG.maxCleanPerCycle.get();
    }
    
    /**
     * 获取是否启用调试日志
     */
    public static boolean isDebugEnabled() {
        return CONFIG.enableDebugLog.get();
    }
    
    /**
     * 获取是否保护闪光宝可梦
     */
    public static boolean protectShiny() {
        return CONFIG.protectShinyPokemon.get();
    }
    
    /**
     * 获取是否在主世界清理
     */
    public static boolean cleanInOverworld() {
        return CONFIG.cleanOverworld.get();
    }
    
    /**
     * 获取是否在下界清理
     */
    public static boolean cleanInNether() {
        return CONFIG.cleanNether.get();
    }
    
    /**
     * 获取是否在末地清理
     */
    public static boolean cleanInEnd() {
        return CONFIG.cleanEnd.get();
    }
    
    /**
     * 获取是否在其他维度清理
     */
    public static boolean cleanInOtherDimensions() {
        return CONFIG.cleanOtherDimensions.get();
    }
    
    /**
     * 获取白名单宝可梦列表
     */
    public static List<? extends String> getWhitelistedSpecies() {
        // Entries are species strings exactly as written in the config; the list validator only
        // admits String elements, and no trimming or case change is done here.
        return CONFIG.whitelistedSpecies.get();
    }
    
    /**
     * 获取是否启用玩家通知
     */
    public static boolean enablePlayerNotifications() {
        return CONFIG.enablePlayerNotifications.get();
    }
    
    /**
     * 获取第一次警告时间
     */
    public static int firstWarningTime() {
        // Returns seconds in the range 10 to 300.
        return CONFIG.firstWarningTime.get();
    }
    
    /**
     * 获取第二次警告时间
     */
    public static int secondWarningTime() {
        // Returns seconds in the range 5 to 60.
        return CONFIG.secondWarningTime.get();
    }
    
    /**
     * 获取是否显示清理数量
     */
    public static boolean showCleanCount() {
        return CONFIG.showCleanCount.get();
    }
}
