package com.zalbevik.animenews;

/**
 * A row of any of the app's lists: a title, the link a tap opens, an image and a body text.
 */
public class ListItem {
    /**
     * Fields are set only in the constructor and never changed; nothing checks them, so any of
     * them may be null.
     */
    private String title;
    private String link;
    private String imageLink;
    private String body;

    public ListItem(String title, String link, String imageLink, String body) {
        this.title = title;
        this.link = link;
        this.imageLink = imageLink;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getBody() {
        return body;
    }
}
