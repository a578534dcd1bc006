// Stand-in for Minecraft's dedicated server: holds the levels and ticks them.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(this);

    /**
     * Creates the dimension with the id "namespace:path" on this server.
     */
    public ServerLevel addLevel(String dimension) {
        ServerLevel level = new ServerLevel(dimension);
        levels.add(level);
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Runs one server tick: each level ticks, then LevelTickEvent.Post is posted for it.
     */
    public void tickServer() {
        for (ServerLevel level : levels) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }
}
