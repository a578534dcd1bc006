// Stand-in for NeoForge's server lifecycle hooks: keeps the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    /**
     * The running server, or null when none runs.
     */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Makes the server the running one and posts ServerStartingEvent.
     */
    public static void handleServerStarting(MinecraftServer server) {
        currentServer = server;
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());
    }
}
