// Stand-in for Minecraft's Level: a dimension with its game time and the entities in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class Level {
    private final ResourceKey dimension;
    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    /**
     * Game ticks this level has run.
     */
    public long getGameTime() {
        return gameTime;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey dimension() {
        return dimension;
    }

    /**
     * Puts an entity made for this level into it.
     */
    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * Takes an entity out of this level.
     */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * The live entities of this level, players too.
     */
    public Iterable<Entity> getAllEntities() {
        return Collections.unmodifiableList(entities);
    }
}
