/*
 * Recommendation list item that hands title, link, image link and body straight to ListItem.
 */
package com.zalbevik.animenews;

public class Recommendations extends ListItem {
    public Recommendations (String title, String link, String imageLink, String Body) {
        super(title, link, imageLink, Body);
    }
}
