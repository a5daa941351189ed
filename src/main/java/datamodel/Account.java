/*
 * Holds one linked social or storage account as a plain mutable record: network name, display
 * name, image, server-side id, tokens and token expiry, the page it belongs to, a share value and
 * a UI selection flag. Each constructor fills a different subset of fields and leaves the rest
 * null, 0 or false, so a caller must know which constructor built an instance before reading a
 * field. No field is checked or derived, and each getter returns exactly what was last stored.
 */
package datamodel;

public class Account {
    /**
     * UI selection state. No constructor sets it, so it starts false and changes only through
     * setSelected.
     */
    private boolean isSelected;
    private int id;
    private String photo_id;
    private String server_id;
    private String image_url;
    private String account_name;
    private String access_token;
    private String social_network;
    /**
     * Exposed as the account category: getAccount_category and setAccount_category read and write
     * this field, and the first full constructor fills it from its account_category argument.
     */
    private String account_type;
    private String page_belongs_to;
    private String token_secret;
    private String token_expires;
    private String share;

    public Account() {

    }

    //regular constructor
    public Account(String server_id, String image_url, String account_name, String access_token, String social_network, String account_category, String share, String page_belongs_to, String token_secret, String token_expires) {
        // Leaves id at 0, so this form suits an account that has no local id yet. It is the only
        // constructor that sets share.
        this.server_id = server_id;
        this.image_url = image_url;
        this.account_name = account_name;
        this.access_token = access_token;
        this.social_network = social_network;
        this.account_type = account_category;
        this.share = share;
        this.page_belongs_to = page_belongs_to;
        this.token_secret = token_secret;
        this.token_expires = token_expires;
    }

    /**
     * Takes the same fields as the constructor above plus the id, but share is not set and stays
     * null.
     */
    public Account(int id, String server_id, String image_url, String account_name, String access_token, String social_network, String account_type, String page_belongs_to, String token_secret, String token_expires) {
        this.id = id;
        this.server_id = server_id;
        this.image_url = image_url;
        this.account_name = account_name;
        this.access_token = access_token;
        this.social_network = social_network;
        this.account_type = account_type;
        this.page_belongs_to = page_belongs_to;
        this.token_secret = token_secret;
        this.token_expires = token_expires;
    }

    public Account(int id, String photo_id) {
        this.id = id;
        this.photo_id = photo_id;
    }

    /**
     * The second argument is not stored. With two strings photo_id is set, while the one-string
     * constructor below sets page_belongs_to instead.
     */
    public Account(String photo_id, String empty_param_photo_id) {
        this.photo_id = photo_id;
    }

    public Account(String page_belongs_to) {
        this.page_belongs_to = page_belongs_to;
    }

    /**
     * Fills only the name and the token pair; the token_secre argument goes to token_secret.
     */
    public Account(String user_name, String access_token, String token_secre) {
        this.account_name = user_name;
        this.access_token = access_token;
        this.token_secret = token_secre;
    }

    public Account(int id) {
        this.id = id;
    }

    //get id
    public int getId() {
        return id;
    }

    //set id
    public void setId(int id) {
        this.id = id;
    }

    public String getToken_expires() {
        return token_expires;
    }

    public void setToken_expires(String token_expires) {
        this.token_expires = token_expires;
    }

    public String getToken_secret() {
        return token_secret;
    }

    public void setToken_secret(String token_secret) {
        this.token_secret = token_secret;
    }

    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String name) {
        this.account_name = name;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getSocial_network() {
        return social_network;
    }

    public void setSocial_network(String social_network) {
        this.social_network = social_network;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getPage_belongs_to() {
        return page_belongs_to;
    }

    public void setPage_belongs_to(String page_belongs_to) {

        this.page_belongs_to = page_belongs_to;
    }

    /**
     * Reads account_type; no getter or setter uses the name account_type itself.
     */
    public String getAccount_category() {
        return account_type;
    }

    public void setAccount_category(String account_category) {
        account_type = account_category;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
