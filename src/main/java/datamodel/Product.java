/*
 * Holds one post's display values, all set once by the constructor and read only through the
 * getters. Nothing is parsed or checked here. Whoever builds the object decides the "yes"/"no"
 * spelling, the date format and whether path1 is empty.
 */
package datamodel;

/**
 * One post as ProductAdapter shows it: an optional image path, the caption, the date and time
 * text, a "yes"/"no" flag per network, and whether it is scheduled ("yes") or posted.
 */
public class Product {
    private String path1;
    private String caption;
    private String datetime;
    /**
     * The network flags are plain text; readers compare the strings, for example "yes", rather
     * than reading booleans.
     */
    private String facebook;
    private String twitter;
    private String pinterest;
    private String tumblr;
    private String dropbox;
    private String linkedin;
    /**
     * Holds "yes" for a scheduled post; any other value counts as posted.
     */
    private String scheduled;

    public Product(String path1, String caption, String datetime, String facebook, String twitter, String pinterest, String tumblr, String dropbox, String linkedin, String scheduled) {
        this.path1 = path1;
        this.caption = caption;
        this.datetime = datetime;
        this.facebook = facebook;
        this.twitter = twitter;
        this.pinterest = pinterest;
        this.tumblr = tumblr;
        this.dropbox = dropbox;
        this.linkedin = linkedin;
        this.scheduled = scheduled;
    }

    public String getPath1() {
        return path1;
    }

    public String getCaption() {
        return caption;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getPinterest() {
        return pinterest;
    }

    public String getTumblr() {
        return tumblr;
    }

    public String getDropbox() {
        return dropbox;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getScheduled() {
        return scheduled;
    }
}
