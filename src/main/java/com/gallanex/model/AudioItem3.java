package com.gallanex.model;

/**
 * A saved recording, or a date header when isHeader is set, listed by AudioLibrary2.
 */
public class AudioItem3 {
    public String title;
    public String path;
    public long durationMs;
    public String durationText;
    public String sizeText;
    public String dateText;
    public String sectionDate;
    public boolean isHeader;
    public boolean selected;
    public boolean highlighted;
    public long createdAt;
}
