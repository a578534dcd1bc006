// Stand-in for Minecraft's chat Component: a translatable text, resolved when it is shown.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public class Component {
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /**
     * The text as a player reads it, in English.
     */
    public String getString() {
        return Language.translate("en_us", key, args);
    }
}
