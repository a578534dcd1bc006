// Stand-in for Minecraft's ServerLevel: a dimension run by the server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(String dimension) {
        super(new ResourceKey(ResourceLocation.parse(dimension)), false);
    }

    /**
     * Runs one game tick.
     */
    public void tick() {
        // Only game time advances here, whereas the game's tick also runs entities, blocks and
        // weather.
        gameTime++;
    }

    /**
     * The players in this dimension.
     */
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
