package com.gallanex.model;

/**
 * One voice effect row: its name, colour level and whether it is playing.
 */
public class VoiceItem {
    public String name;
    public int level;
    public boolean playing;

    public VoiceItem(String name) {
        this.name = name;
    }
}
