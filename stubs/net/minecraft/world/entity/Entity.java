// Stand-in for Minecraft's Entity: lives in a level, may ride or carry other entities.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

public class Entity {
    private final Level level;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(Level level) {
        this.level = level;
    }

    /**
     * Takes this entity out of its level.
     */
    public void remove(RemovalReason reason) {
        level.removeEntity(this);
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    /**
     * Gets on the vehicle as its passenger.
     */
    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    /**
     * Whether the level saves this entity on its own; a passenger is saved with its vehicle.
     */
    public boolean shouldBeSaved() {
        return vehicle == null;
    }

    public enum RemovalReason {
        DISCARDED
    }
}
