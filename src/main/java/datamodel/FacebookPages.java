package datamodel;

/**
 * A Facebook page the user manages, as FacebookPageAdapter lists it: id, name, category, the page's
 * own access token and its picture.
 */
public class FacebookPages {

    private String page_id;
    private String name;
    private String page_category;
    private String access_token;
    private String image_url;

    public FacebookPages(String page_id, String name, String page_category, String access_token, String image_url) {
        this.page_id = page_id;
        this.name = name;
        this.page_category = page_category;
        this.access_token = access_token;
        this.image_url = image_url;
    }

    public String getPage_id() {
        return page_id;
    }

    public String getName() {
        return name;
    }

    public String getPage_category() {
        return page_category;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getImage_url() {
        return image_url;
    }
}
