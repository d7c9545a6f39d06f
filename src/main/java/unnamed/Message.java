/*
 * Pairs a notice's text with a countdown that every new notice starts at 60.
 */
package unnamed;

/**
 * A notice in GameData.events, shown over the world for ticks updates.
 */
public class Message {
    public String text;
    public int ticks;

    public Message(final String text) {
        this.text = text;
        this.ticks = 60;
    }
}
