/*
 * Holds a page title and its content as text, each null until set. The accessors store and return
 * the values unchanged.
 */
package com.example.agahboors.model;

import java.util.ArrayList;

public class ItemPage {
    private String title;
    private String content;

    public String getcontent() {
        return content;
    }

    ArrayList<Object> page = new ArrayList<>();

    public String gettitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setcontent(String content) {
        this.content = content;
    }
}
