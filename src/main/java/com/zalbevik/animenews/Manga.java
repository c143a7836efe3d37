/*
 * Manga list item that hands title, link, image link and body straight to ListItem.
 */
package com.zalbevik.animenews;

public class Manga extends ListItem {
    public Manga (String title, String link, String imageLink, String Body) {
        super(title, link, imageLink, Body);
    }
}
