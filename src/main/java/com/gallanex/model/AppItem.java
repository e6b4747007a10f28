package com.gallanex.model;

/**
 * One promoted app of the cross-apps list: its priority, title, store id and icon address.
 */
public class AppItem {
    private int prio;
    private String title;
    private String id;
    private String iconUrl;

    public int getPrio() {
        return prio;
    }

    public void setPrio(int prio) {
        this.prio = prio;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
