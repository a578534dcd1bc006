package com.dalvanix.cobblemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.dalvanix.cobblemon.config.PokemonCleanerConfig;
import com.dalvanix.cobblemon.event.PokemonCleaner;
import com.dalvanix.cobblemon.util.LangUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class RainCleanTest {
    /**
     * All config files go under target/test-config, so a test run writes nothing into the game's
     * own config folder.
     */
    static final ModContainer CONTAINER = new ModContainer(RainClean.MODID, Path.of("target", "test-config"));
    /**
     * config() reads this path right after registerConfig, so it must be the file that the call
     * writes for the COMMON type.
     */
    static final Path FILE = Path.of("target", "test-config", "rainclean-common.toml");
    /**
     * FIRST and SECOND are the English warnings at the default warning times of 60 and 30 seconds,
     * and the chat assertions compare against them.
     */
    static final String FIRST = "Wild Pokémon will be cleared in 60 seconds!";
    static final String SECOND = "Wild Pokémon will be cleared in 30 seconds! Last warning!";

    static {
        // The loader's part, once: the mod on a mod bus, the subscriber on the game bus
        new RainClean(BusBuilder.builder().build(), CONTAINER);
        // The static block runs once per class load, so the mod and the listener class are set up
        // only once for all nested tests, and every test shares this global bus.
        NeoForge.EVENT_BUS.register(PokemonCleaner.class);
    }

    MinecraftServer server;
    ServerLevel overworld;
    ServerLevel nether;

    @BeforeEach
    void start() throws Exception {
        // With no lines this writes the defaults back, which undoes whatever setting the previous
        // test changed.
        config();
        // Each test is a fresh server: no timers left from the one before
        PokemonCleaner.resetCleanTimers();
        server = new MinecraftServer();
        overworld = level("minecraft:overworld");
        nether = level("minecraft:the_nether");
        // The hook runs only after both levels exist, so anything it looks at already includes
        // both dimensions.
        ServerLifecycleHooks.handleServerStarting(server);
        // The first tick starts each dimension's interval
        tick(1);
    }

    /**
     * Loads a fresh config file with the given lines in place of the defaults, as at a start.
     */
    static void config(String... lines) throws Exception {
        // The file is deleted first so that the first registration writes a fresh default file,
        // with its comments.
        Files.deleteIfExists(FILE);
        CONTAINER.registerConfig(ModConfig.Type.COMMON, PokemonCleanerConfig.SPEC);
        String text = Files.readString(FILE);
        for (String line : lines) {
            // The regex replaces the first line that starts with optional indentation, then the
            // key, then " = ", and $1 keeps that indentation. For example, "cleanInterval = 400"
            // takes the key cleanInterval and turns "  cleanInterval = 6000" into "  cleanInterval
            // = 400". A key that matches no line leaves the text unchanged, with no error.
            text = text.replaceFirst("(?m)^(\\s*)" + line.split(" ")[0] + " = .*$", "$1" + line);
        }
        Files.writeString(FILE, text);
        // The second registration reads the edited file, so the new values take effect.
        // configFileIsWrittenReadAndCorrected checks that invalid values are logged, written back
        // as defaults, and read as defaults.
        CONTAINER.registerConfig(ModConfig.Type.COMMON, PokemonCleanerConfig.SPEC);
    }

    /**
     * What the action logs.
     */
    static String log(Executable action) throws Throwable {
        // Whatever the action writes to System.err comes back as text.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so each line is in the buffer as soon as it is printed.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.execute();
        } finally {
            // The real stream comes back even when the action throws, so later output is not lost
            // into a dropped buffer.
            System.setErr(err);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    ServerLevel level(String dimension) {
        // The level joins the server's list, so tickServer ticks it even when it is added after
        // the start, as in switchedOffDimensionIsNeitherCleanedNorWarned.
        ServerLevel level = server.addLevel(dimension);
        // Each dimension gets one player, named after the dimension id, who acts as the reader for
        // chat().
        level.addFreshEntity(new ServerPlayer(level, dimension));
        return level;
    }

    static PokemonEntity spawn(ServerLevel level, String species, boolean shiny) {
        // The entity is returned so that a test can set its state after spawning.
        PokemonEntity pokemon = new PokemonEntity(level, new Pokemon(new Species(species), shiny));
        level.addFreshEntity(pokemon);
        return pokemon;
    }

    static List<String> left(ServerLevel level) {
        List<String> names = new ArrayList<>();
        // Names come in the level's entity order, and the assertions compare that order exactly.
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof PokemonEntity pokemon) {
                names.add(pokemon.getPokemon().getSpecies().getName());
            }
        }
        return names;
    }

    static List<String> chat(ServerLevel level) {
        // Pokémon are not players, so index 0 is the single player that level() added.
        return level.players().get(0).getChat();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    @Nested
    class Features {
        @Test
        void loadRegistersConfigAndListeners() throws Throwable {
            // With no file present, constructing RainClean has to write one, which the "[cleaner]"
            // check proves.
            Files.deleteIfExists(FILE);
            IEventBus modBus = BusBuilder.builder().build();
            String log = log(() -> {
                new RainClean(modBus, CONTAINER);
                modBus.post(new FMLCommonSetupEvent());
                NeoForge.EVENT_BUS.post(new ServerStartingEvent());
            });
            assertTrue(Files.readString(FILE).contains("[cleaner]"));
            // The default interval is 6000 ticks, and 6000 / 20 = 300 seconds, or 5 minutes, as
            // the log shows.
            assertTrue(log.contains("清理间隔: 6000 ticks (5分钟)"), log);
            assertTrue(log.contains("保护闪光宝可梦: true"), log);
            assertTrue(log.contains("宝可梦清理器状态: 已启用"), log);
        }

        @Test
        void configFileIsWrittenReadAndCorrected() throws Throwable {
            // The value 0 for maxCleanPerCycle and the string "yes" for a boolean are both
            // rejected, while 400 is kept.
            String log = log(() -> config("cleanInterval = 400", "maxCleanPerCycle = 0", "enableCleaner = \"yes\""));
            String file = Files.readString(FILE);
            assertTrue(file.contains("#Clean interval in ticks (20 ticks = 1 second) - 清理间隔（刻），20刻=1秒"), file);
            // The corrected default is written back into the file, not just used in memory.
            assertTrue(file.contains("maxCleanPerCycle = 50"), file);
            assertEquals(400L, PokemonCleanerConfig.getCleanInterval());
            assertEquals(50, PokemonCleanerConfig.getMaxCleanPerCycle());
            assertTrue(PokemonCleanerConfig.isEnabled());
            assertTrue(log.contains("Incorrect value 0 for cleaner.maxCleanPerCycle"), log);
            assertTrue(log.contains("Incorrect value yes for cleaner.enableCleaner"), log);
        }

        @Test
        void automaticCleanRemovesWildPokemonEachInterval() throws Throwable {
            spawn(overworld, "Rattata", false);
            // The interval began at game time 1, so after 5999 more ticks the game time is 6000
            // and the Rattata is still there. The next tick reaches 6001, exactly 6000 after the
            // start, and cleans.
            tick(5999);
            assertEquals(List.of("Rattata"), left(overworld));
            String log = log(() -> tick(1));
            assertEquals(List.of(), left(overworld));
            assertTrue(log.contains("Auto clean completed in minecraft:overworld: 1 Pokemon removed"), log);
            assertEquals(List.of(FIRST, SECOND, "Pokémon clean completed: 1 wild Pokémon removed."), chat(overworld));
            // The nether had nothing to remove, and it gets its two warnings but no completion
            // line.
            assertEquals(List.of(FIRST, SECOND), chat(nether));
        }

        @Test
        void warningsComeOnceEachAtTheirTimeAndRearm() {
            // The clean falls at game time 6001. At 4781 there are 1220 ticks to go (61 whole
            // seconds), and the next tick, at 4782, leaves 1219 (60 whole seconds) and brings
            // FIRST.
            tick(4780);
            assertEquals(List.of(), chat(overworld));
            tick(1);
            assertEquals(List.of(FIRST), chat(overworld));
            // SECOND comes at 5382, 600 ticks after FIRST, when 619 ticks (30 whole seconds)
            // remain. Each warning comes only once in an interval.
            tick(599);
            assertEquals(List.of(FIRST), chat(overworld));
            tick(1);
            assertEquals(List.of(FIRST, SECOND), chat(overworld));
            // Game time reaches 12001, which holds the second clean. Both warnings of the second
            // cycle, at 10782 and 11382, fall before it.
            tick(619 + 6000);
            assertEquals(List.of(FIRST, SECOND, FIRST, SECOND), chat(overworld));
        }

        @Test
        void manualCleanCleansEveryDimensionAndCountsProtected() throws Throwable {
            spawn(overworld, "Rattata", false);
            spawn(overworld, "Magikarp", true);
            spawn(overworld, "Pikachu", false);
            spawn(nether, "Zubat", false);
            String log = log(PokemonCleaner::manualCleanAllDimensions);
            // The shiny Magikarp is protected by default, and Pikachu is on the default whitelist.
            assertEquals(List.of("Magikarp", "Pikachu"), left(overworld));
            assertEquals(List.of(), left(nether));
            assertTrue(log.contains("Manual clean completed: 2 Pokemon removed, 1 shiny protected, 1 whitelist protected"), log);
            List<String> told = List.of("A manual clean of wild Pokémon is starting...", "Pokémon clean completed: 2 wild Pokémon removed.");
            // The manual count is the total over all dimensions, and every dimension's player gets
            // the same two lines.
            assertEquals(told, chat(overworld));
            assertEquals(told, chat(nether));
            // Both times are 1, the game time after start()'s single tick.
            assertEquals(Map.of(overworld, 1L, nether, 1L), PokemonCleaner.getStats().get("lastCleanTimes"));
        }

        @Test
        void configInfoShowsLoadedSettings() throws Exception {
            // These values are read after the reload, so getConfigInfo shows the file as changed,
            // not the defaults.
            config("cleanInterval = 400", "showCleanCount = false");
            assertEquals("Config - Enabled: true, Interval: 400, Max: 50, Protect Shiny: true, "
                    + "Whitelist: [pikachu, charizard, eevee, lucario, garchomp], Notifications: true, "
                    + "First Warn: 60, Second Warn: 30, Show Count: false", PokemonCleaner.getConfigInfo());
        }

        @Test
        void resetCleanTimersStartsEveryDimensionAnew() {
            // After this a clean has run at game time 6001.
            tick(6000);
            spawn(overworld, "Rattata", false);
            PokemonCleaner.resetCleanTimers();
            assertEquals(0, PokemonCleaner.getStats().get("totalDimensionsTracked"));
            // Game time is past the interval: the next clean and its warnings still wait a full one
            tick(6000);
            assertEquals(List.of("Rattata"), left(overworld));
            assertEquals(List.of(FIRST, SECOND, FIRST, SECOND), chat(overworld));
            // At 12002, 6000 ticks after the restart, the Rattata goes.
            tick(1);
            assertEquals(List.of(), left(overworld));
        }

        @Test
        void statsAreASnapshot() {
            tick(6000);
            Map<String, Object> stats = PokemonCleaner.getStats();
            assertEquals(2, stats.get("totalDimensionsTracked"));
            // Right after the clean at 6001 no dimension is counting down.
            assertEquals(0, stats.get("countdownDimensions"));
            assertEquals(6000L, stats.get("cleanInterval"));
            assertEquals(true, stats.get("cleanerEnabled"));
            assertEquals(true, stats.get("playerNotifications"));
            PokemonCleaner.resetCleanTimers();
            // The map was taken before the reset and still holds 6001 for both levels, so getStats
            // hands out a copy, not a live view.
            assertEquals(Map.of(overworld, 6001L, nether, 6001L), stats.get("lastCleanTimes"));
        }

        @Test
        void messagesReadInEveryLanguage() {
            ServerPlayer player = overworld.players().get(0);
            LangUtils.sendMessage(player, "warning.first_warning", 60);
            // A null player is accepted and adds no chat line.
            LangUtils.sendMessage(null, "warning.first_warning", 60);
            assertEquals(List.of(FIRST), chat(overworld));
            // On the dedicated server the key comes back with the mod prefix and untranslated.
            assertEquals("rainclean.cleanup.completed", LangUtils.get("cleanup.completed", 3));
            // The dist and the selected language are static and shared by all tests, so the
            // finally block puts both back.
            FMLEnvironment.dist = Dist.CLIENT;
            try {
                for (String language : List.of("en_us", "zh_cn")) {
                    Minecraft.getInstance().getLanguageManager().setSelected(language);
                    assertEquals(language.equals("zh_cn"), LangUtils.isChinese());
                    for (String key : List.of("warning.first_warning", "warning.second_warning", "warning.manual_clean_start",
                            "cleanup.completed", "cleanup.completed_no_count", "config.enableCleaner", "config.cleanInterval",
                            "config.whitelistedSpecies", "config.cleanOverworld", "config.cleanNether", "config.cleanEnd",
                            "config.cleanOtherDimensions", "config.enableDebugLog", "config.maxCleanPerCycle",
                            "config.protectShinyPokemon", "config.enablePlayerNotifications", "config.firstWarningTime",
                            "config.secondWarningTime", "config.showCleanCount")) {
                        assertFalse(LangUtils.get(key, 3).startsWith("rainclean."), language + " " + key);
                    }
                }
                // The loop ended on zh_cn, so this reads the Chinese text.
                assertEquals("宝可梦清理完成：清理了 3 只野生宝可梦。", LangUtils.get("cleanup.completed", 3));
            } finally {
                FMLEnvironment.dist = Dist.DEDICATED_SERVER;
                Minecraft.getInstance().getLanguageManager().setSelected("en_us");
            }
        }

        @Test
        void debugLogAddsDebugLines() throws Throwable {
            spawn(overworld, "Magikarp", true);
            // Debug logging is off by default, so a full clean interval logs no DEBUG lines.
            assertFalse(log(() -> tick(6000)).contains("DEBUG"));
            // config() starts again from the defaults, so this turns on debug and nothing else.
            // The shiny Magikarp stays, which leaves the overworld with nothing cleaned.
            config("enableDebugLog = true");
            String log = log(() -> tick(6000));
            assertTrue(log.contains("Protected shiny Pokemon: Magikarp"), log);
            assertTrue(log.contains("No Pokemon cleaned in dimension: minecraft:overworld"), log);
            assertTrue(log.contains("First warning sent for dimension: minecraft:overworld in 60 seconds"), log);
        }
    }

    @Nested
    class Rules {
        @Test
        void eachCheckSparesItsPokemon() {
            // Each Pokémon except Wild is in exactly one sparing state. Carrier has nothing set on
            // it but its rider, so having a passenger alone spares it.
            spawn(overworld, "Battling", false).setBattling(true);
            spawn(overworld, "Owned", false).setOwner(overworld.players().get(0));
            spawn(overworld, "Pikachu", false);
            spawn(overworld, "Shiny", true);
            spawn(overworld, "Evolving", false).setEvolving(true);
            spawn(overworld, "Busy", false).setBusy(true);
            spawn(overworld, "Tethered", false).setTethering(new PokemonEntity.Tethering(UUID.randomUUID()));
            PokemonEntity carrier = spawn(overworld, "Carrier", false);
            spawn(overworld, "Rider", false).startRiding(carrier);
            spawn(overworld, "Despawning", false).setQueuedToDespawn(true);
            spawn(overworld, "Wild", false);
            tick(6000);
            assertEquals(List.of("Battling", "Owned", "Pikachu", "Shiny", "Evolving", "Busy", "Tethered", "Carrier",
                    "Rider", "Despawning"), left(overworld));
        }

        @Test
        void shinyIsCleanedWhenNotProtected() throws Exception {
            config("protectShinyPokemon = false");
            spawn(overworld, "Magikarp", true);
            PokemonCleaner.manualCleanAllDimensions();
            assertEquals(List.of(), left(overworld));
        }

        @Test
        void maxCleanPerCycleCapsOneCycle() throws Exception {
            config("maxCleanPerCycle = 2");
            spawn(overworld, "Rattata", false);
            spawn(overworld, "Rattata", false);
            spawn(overworld, "Rattata", false);
            // The cap is 2, so one automatic cycle removes two of the three Rattata.
            tick(6000);
            assertEquals(1, left(overworld).size());
            // The last Rattata is within the cap, so the manual clean removes it.
            PokemonCleaner.manualCleanAllDimensions();
            assertEquals(0, left(overworld).size());
        }

        @Test
        void switchedOffDimensionIsNeitherCleanedNorWarned() throws Exception {
            config("cleanNether = false", "cleanOtherDimensions = false");
            // This dimension is neither the overworld, the nether nor the end, so
            // cleanOtherDimensions is the setting that governs it.
            ServerLevel other = level("cobblemon:ultra_space");
            spawn(nether, "Zubat", false);
            spawn(other, "Nihilego", false);
            tick(6000);
            PokemonCleaner.manualCleanAllDimensions();
            assertEquals(List.of("Zubat"), left(nether));
            assertEquals(List.of("Nihilego"), left(other));
            // The nether got no warnings, but manual clean lines still reach its player. With
            // nothing removed overall, the completion line carries no count.
            assertEquals(List.of("A manual clean of wild Pokémon is starting...", "Pokémon clean completed."), chat(nether));
            assertEquals(List.of(FIRST, SECOND, "A manual clean of wild Pokémon is starting...", "Pokémon clean completed."),
                    chat(overworld));
        }

        @Test
        void completionWithoutCountAndNoneWhenNotifyingIsOff() throws Exception {
            // With the count hidden, index 2 is the completion line that follows the two warnings.
            config("showCleanCount = false");
            spawn(overworld, "Rattata", false);
            tick(6000);
            assertEquals("Pokémon clean completed.", chat(overworld).get(2));
            // Because config() starts from the defaults, this also brings showCleanCount back to
            // true.
            config("enablePlayerNotifications = false");
            spawn(nether, "Zubat", false);
            tick(6000);
            PokemonCleaner.manualCleanAllDimensions();
            assertEquals(List.of(), left(nether));
            // The nether's two lines are the first cycle's warnings, and with notifications off,
            // nothing later is added.
            assertEquals(2, chat(nether).size());
        }

        @Test
        void manualCleanIsRefusedWhenDisabled() throws Throwable {
            config("enableCleaner = false");
            spawn(overworld, "Rattata", false);
            String log = log(() -> {
                PokemonCleaner.manualCleanAllDimensions();
                tick(6000);
            });
            assertTrue(log.contains("Cleaner is disabled"), log);
            assertEquals(List.of("Rattata"), left(overworld));
            // When disabled, even 6000 ticks send no warnings.
            assertEquals(List.of(), chat(overworld));
        }

        @Test
        void rangesBringOutOfRangeValuesBackToDefaults() throws Exception {
            // Each value lies outside the range its setting accepts, so each falls back to its
            // default.
            config("cleanInterval = 99", "maxCleanPerCycle = 501", "firstWarningTime = 9", "secondWarningTime = 61");
            assertEquals(List.of(6000L, 50, 60, 30), List.of(PokemonCleanerConfig.getCleanInterval(),
                    PokemonCleanerConfig.getMaxCleanPerCycle(), PokemonCleanerConfig.firstWarningTime(),
                    PokemonCleanerConfig.secondWarningTime()));
        }
    }
}
