// The start: does the NeoForge loader's and the server's part, no more, on the stand-ins of stubs/.
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.dalvanix.cobblemon.RainClean;
import com.dalvanix.cobblemon.config.PokemonCleanerConfig;
import com.dalvanix.cobblemon.event.PokemonCleaner;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ExampleServer {
    /**
     * Loads the mod, starts a server with three dimensions and a player in each, spawns the wild
     * Pokémon named by the arguments, each [dimension/]Species[:shiny|:owned], runs one clean
     * interval and a manual clean, then prints what the players read and which Pokémon are left.
     */
    public static void main(String[] args) {
        // What the loader does for @Mod and @EventBusSubscriber, then common setup
        IEventBus modBus = BusBuilder.builder().build();
        new RainClean(modBus, new ModContainer(RainClean.MODID, Path.of("config")));
        NeoForge.EVENT_BUS.register(PokemonCleaner.class);
        modBus.post(new FMLCommonSetupEvent());

        MinecraftServer server = new MinecraftServer();
        Map<String, ServerLevel> levels = new HashMap<>();
        for (String dimension : List.of("overworld", "the_nether", "the_end")) {
            ServerLevel level = server.addLevel("minecraft:" + dimension);
            level.addFreshEntity(new ServerPlayer(level, dimension + "_player"));
            levels.put(dimension, level);
        }
        ServerLifecycleHooks.handleServerStarting(server);

        for (String arg : args) {
            String[] where = arg.split("/", 2);
            ServerLevel level = levels.get(where.length == 2 ? where[0] : "overworld");
            String[] name = where[where.length - 1].split(":");
            PokemonEntity pokemon = new PokemonEntity(level, new Pokemon(new Species(name[0]), arg.endsWith(":shiny")));
            if (arg.endsWith(":owned")) {
                pokemon.setOwner(level.players().get(0));
            }
            level.addFreshEntity(pokemon);
        }

        for (long tick = 0; tick <= PokemonCleanerConfig.getCleanInterval(); tick++) {
            server.tickServer();
        }
        PokemonCleaner.manualCleanAllDimensions();
        System.out.println(PokemonCleaner.getConfigInfo());
        System.out.println(PokemonCleaner.getStats());

        for (ServerLevel level : server.getAllLevels()) {
            List<String> left = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof PokemonEntity pokemon) {
                    left.add(pokemon.getPokemon().getSpecies().getName());
                }
            }
            System.out.println(level.dimension().location() + " keeps " + left);
            for (ServerPlayer player : level.players()) {
                player.getChat().forEach(line -> System.out.println(player + " reads: " + line));
            }
        }
    }
}
