package com.github.velvirio.bibliaccb.model;

/**
 * An entry of a menu list: a drawable resource id and the text shown beside it.
 */
public class ObjectDrawerItem {

    public int icon;
    public String name;

    public ObjectDrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
