// Stand-in for Minecraft's Player: keeps the chat text that the player reads.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final String name;
    private final List<String> chat = new ArrayList<>();

    public Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    /**
     * Shows the message in this player's chat.
     */
    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }

    /**
     * The chat lines this player has read, oldest first.
     */
    public List<String> getChat() {
        return chat;
    }

    @Override
    public String toString() {
        return name;
    }
}
