/*
 * Plain bean of four strings with getters and setters and no other logic; nothing is checked, so
 * any field may be null until it is set.
 */
package com.miterex.sdk.model.res;

/**
 * The app config's banner {image, link, name, action}, kept in pref "banner_info".
 */
public class Banner {
    private String image;
    private String link;
    private String name;
    private String action;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
