// Stand-in for Cobblemon's Species: a kind of Pokémon.
package com.cobblemon.mod.common.pokemon;

public class Species {
    private final String name;

    public Species(String name) {
        this.name = name;
    }

    /**
     * The name as shown, e.g. "Pikachu".
     */
    public String getName() {
        return name;
    }
}
