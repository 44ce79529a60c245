package com.welmevan.minecraftmodspe;

/**
 * One entry of the "Mods", "Maps" or "Skins" node, as FirebaseUI maps it for a list row. Every field
 * is stored as a string, counts included.
 */
public class McAddon {
    private String name, description, likes, downloads, image1;

    public McAddon() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }
}
