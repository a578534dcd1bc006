// Stand-in for Cobblemon's PokemonEntity: a Pokémon out in a level, with the states it can be in.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Entity {
    private final Pokemon pokemon;
    private Player owner;
    private boolean battling;
    private boolean evolving;
    private boolean busy;
    private Tethering tethering;
    // Set when the Pokémon is about to despawn; private, as in Cobblemon
    private boolean queuedToDespawn;

    public PokemonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public Player getOwner() {
        return owner;
    }

    public void setOwner(Player owner) {
        this.owner = owner;
    }

    public boolean isBattling() {
        return battling;
    }

    public void setBattling(boolean battling) {
        this.battling = battling;
    }

    public boolean isEvolving() {
        return evolving;
    }

    public void setEvolving(boolean evolving) {
        this.evolving = evolving;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public Tethering getTethering() {
        return tethering;
    }

    public void setTethering(Tethering tethering) {
        this.tethering = tethering;
    }

    public void setQueuedToDespawn(boolean queuedToDespawn) {
        this.queuedToDespawn = queuedToDespawn;
    }

    /**
     * The pasture block that this Pokémon is tied to.
     */
    public record Tethering(UUID pastureId) {
    }
}
