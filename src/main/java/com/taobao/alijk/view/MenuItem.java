package com.taobao.alijk.view;

/**
 * A text item of the action bar's option menu: the id handed to onOptionItemSelected, the text
 * and its colour.
 */
public class MenuItem {

    /**
     * Passed to onOptionItemSelected to tell which item was picked.
     */
    private final int id;
    private final String title;
    /**
     * A colour int applied to the item's text.
     */
    private final int color;

    public MenuItem(int id, String title, int color) {
        this.id = id;
        this.title = title;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }
}
