// Stand-in for Minecraft's client I18n: translates in the selected language.
package net.minecraft.client.resources.language;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;

public class I18n {
    /**
     * The key's text in the client's selected language, with its arguments.
     */
    public static String get(String key, Object... args) {
        return Language.translate(Minecraft.getInstance().getLanguageManager().getSelected(), key, args);
    }
}
