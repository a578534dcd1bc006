// Stand-in for Cobblemon's Pokemon: the data of one Pokémon.
package com.cobblemon.mod.common.pokemon;

public class Pokemon {
    private final Species species;
    private final boolean shiny;

    public Pokemon(Species species, boolean shiny) {
        this.species = species;
        this.shiny = shiny;
    }

    public Species getSpecies() {
        return species;
    }

    public boolean getShiny() {
        return shiny;
    }
}
