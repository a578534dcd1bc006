/*
 * Builds translated text for keys in the mod's "rainclean" namespace, either as a plain string or
 * as a chat component, and reports the client's selected language. Off the client, plain-string
 * lookups and the language query skip client-only code and return fixed fallbacks.
 */
package com.dalvanix.cobblemon.util;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LangUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger("RainClean/LangUtils");
    private static final String MODID = "rainclean";

    public static String get(String key, Object... args) {
        try {
            // The mod id is prefixed, so "cleanup.done" becomes "rainclean.cleanup.done".
            String fullKey = MODID + "." + key;
            // On a server the prefixed key comes back untranslated, without touching I18n.
            if (!FMLEnvironment.dist.isClient()) {
                return fullKey;
            }
            return I18n.get(fullKey, args);
        } catch (Exception e) {
            // Failure returns the unprefixed key, unlike the server path.
            LOGGER.warn("Failed to get translation for key: {}", key, e);
            return key;
        }
    }

    public static Component getComponent(String key, Object... args) {
        // The component stores the key and args untranslated.
        return Component.translatable(MODID + "." + key, args);
    }

    public static void sendMessage(Player player, String key, Object... args) {
        if (player != null) {
            player.sendSystemMessage(getComponent(key, args));
        }
    }

    public static String getCurrentLanguage() {
        if (FMLEnvironment.dist.isClient()) {
            try {
                return Minecraft.getInstance().getLanguageManager().getSelected();
            } catch (Exception e) {
                LOGGER.warn("Failed to get current language", e);
                // Any failure or non-client side falls back to "en_us".
                return "en_us";
            }
        }
        return "en_us";
    }

    public static boolean isChinese() {
        String lang = getCurrentLanguage().toLowerCase(Locale.ROOT);
        // Lowercasing with Locale.ROOT lets "ZH_CN" match regardless of the default locale.
        return lang.startsWith("zh");
    }
}
