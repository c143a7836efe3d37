/*
 * Anime list item that hands title, link, image link and body straight to ListItem.
 */
package com.zalbevik.animenews;

public class Anime extends ListItem {
    public Anime(String title, String link, String imageLink, String Body) {
        super(title, link, imageLink, Body);
    }
}
