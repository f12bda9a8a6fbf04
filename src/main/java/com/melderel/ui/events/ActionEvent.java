/*
 * UI event that carries either a string key or a page number, depending on which constructor built
 * it.
 */
package com.melderel.ui.events;

public class ActionEvent {
    private String key;
    private int page;

    public ActionEvent(String key) {
        this.key = key;
        // The page is -1 when the event was built from a key.
        this.page = -1;
    }

    public ActionEvent(int page) {
        this.key = "";
        this.page = page;
    }

    public String getKey() {
        return key;
    }

    public int getPage() {
        return page;
    }
}
