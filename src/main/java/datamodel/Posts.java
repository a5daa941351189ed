/*
 * Carries one post as a mutable record: message text, date-time string, type, an alarm id, a user
 * id, an external post id, a network name, and lists of image paths, target account ids and
 * network names. Each constructor fills a different subset of fields, so unset ints read 0 and
 * unset strings and lists read null. Lists are stored and returned by reference, so a caller that
 * changes a list it passed in or got back also changes the post's list.
 */
package datamodel;

import java.util.ArrayList;

public class Posts {
    private int post_id;
    /**
     * Kept apart from post_id. Only the (int, String, String) constructor and setPost_alarm_id set
     * it, so an instance built that way has post_id 0.
     */
    private int post_alarm_id;
    private String post_message;
    private String post_datetime;
    private String user_id;
    private String external_post_id;
    private String social_network;
    private ArrayList<String> list_image_paths;
    private ArrayList<Integer> list_account_ids;
    private ArrayList<String> list_social_networks;
    private String post_type;


    /**
     * Takes the three lists as given, without copying them; a null list stays null.
     */
    public Posts(int post_id, String post_message, String post_datetime, ArrayList<String> list_image_paths, ArrayList<Integer> list_account_ids, ArrayList<String> list_social_networks, String post_type) {
        this.post_id = post_id;
        this.post_message = post_message;
        this.post_datetime = post_datetime;
        this.list_image_paths = list_image_paths;
        this.list_account_ids = list_account_ids;
        this.list_social_networks = list_social_networks;
        this.post_type = post_type;
    }


    public Posts(String post_message, String post_datetime, String post_type) {
        this.post_message = post_message;
        this.post_datetime = post_datetime;
        this.post_type = post_type;
    }

    public Posts(int alarm_id, String post_message, String post_datetime) {
        this.post_alarm_id = alarm_id;
        this.post_message = post_message;
        this.post_datetime = post_datetime;
    }
    /**
     * Fills only the id, user_id, external_post_id and social_network. The message, date-time,
     * type and lists stay null.
     */
    public Posts(int post_id, String user_id, String external_post_id, String social_network) {
        this.post_id = post_id;
        this.user_id = user_id;
        this.external_post_id = external_post_id;
        this.social_network = social_network;
    }
    public Posts(int post_id) {
        this.post_id = post_id;
    }

    /**
     * Returns user_id. Its setter names the parameter page_id but stores it in this same field.
     */
    public String getPostedUser_id() {
        return user_id;
    }

    public void setPostedUser_id(String page_id) {
        this.user_id = page_id;
    }

    public String getExternal_post_id() {
        return external_post_id;
    }

    public void setExternal_post_id(String external_post_id) {
        this.external_post_id = external_post_id;
    }

    public String getSocial_network() {
        return social_network;
    }

    public void setSocial_network(String social_network) {
        this.social_network = social_network;
    }

    public int getId() {
        return post_id;
    }

    public void setId(int post_id) {
        this.post_id = post_id;
    }

    public int getPost_alarm_id() {
        return post_alarm_id;
    }

    public void setPost_alarm_id(int post_alarm_id) {
        this.post_alarm_id = post_alarm_id;
    }


    public String getPost_message() {
        return post_message;
    }

    public void setPost_message(String post_message) {
        this.post_message = post_message;
    }

    public String getPost_datetime() {
        return post_datetime;
    }

    public void setPost_datetime(String post_datetime) {
        this.post_datetime = post_datetime;
    }

    public String getPost_type() {
        return post_type;
    }

    public void setPost_type(String post_type) {
        this.post_type = post_type;
    }

    public ArrayList<String> getList_image_paths() {
        return list_image_paths;
    }

    public void setList_image_paths(ArrayList<String> list_image_paths) {
        this.list_image_paths = list_image_paths;
    }

    public ArrayList<Integer> getList_account_ids() {
        return list_account_ids;
    }

    public void setList_account_ids(ArrayList<Integer> list_account_ids) {
        this.list_account_ids = list_account_ids;
    }

    public ArrayList<String> getList_social_networks() {
        return list_social_networks;
    }

    /**
     * Takes a list and stores it in list_social_networks, so it works as that field's setter under
     * the getter's name; the two differ only by parameter.
     */
    public void getList_social_networks(ArrayList<String> list_social_networks) {
        this.list_social_networks = list_social_networks;
    }

}
