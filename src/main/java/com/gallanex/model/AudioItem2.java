package com.gallanex.model;

/**
 * A device audio file listed by AudioLibrary.
 */
public class AudioItem2 {
    public String title;
    public String path;
    public long duration;
    public String durationText;
    public String size;
    public String dateAdded;
    public boolean selected;
}
