// Stand-in for Minecraft's Language: looks a key up in assets/<namespace>/lang/<language>.json.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;

public class Language {
    /**
     * The text of the key in the language, with its arguments; the key itself when it has none.
     */
    public static String translate(String language, String key, Object... args) {
        String file = "/assets/" + key.split("\\.")[0] + "/lang/" + language + ".json";
        try (InputStream in = Language.class.getResourceAsStream(file)) {
            if (in == null) {
                return key;
            }
            JsonObject texts = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!texts.has(key)) {
                return key;
            }
            String text = texts.get(key).getAsString();
            try {
                return String.format(text, args);
            } catch (IllegalFormatException e) {
                // As in the game, a placeholder without its argument shows raw
                return text;
            }
        } catch (IOException e) {
            return key;
        }
    }
}
