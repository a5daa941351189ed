/*
 * Keeps the app's local data in one SQLite database: accounts with their tokens and network names,
 * posts with a message, datetime and type, and the image paths and target accounts linked to each
 * post by its row id. A fourth child table records the external ids that networks return after a
 * post is shared. add_post returns the new post _id, and callers pass that id to add_image_path
 * and add_posted_account. get_user_posts rebuilds each post by running further queries on those
 * child tables. Every reader maps columns by position, so the column order that onCreate declares
 * is a contract shared by every read method. All methods share the one connection the helper opens
 * lazily; a version change drops and recreates every table.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import datamodel.Account;
import datamodel.Posts;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework calls onCreate the first time the database file is opened, and calls onUpgrade
 * when DATABASE_VERSION is higher than the version stored in the file. Methods here get their
 * connection through getReadableDatabase or getWritableDatabase, which open it on first use and
 * return the same instance afterwards.
 */
public class SqliteDatabase extends SQLiteOpenHelper {

    // All Static variables
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "tinis";

    // Table names
    private static final String TABLE_ACCOUNTS= "accounts";
    /**
     * One row per post. Its _id is the key that the image path, posted account and tracker tables
     * copy into their own integer columns.
     */
    private static final String TABLE_POST = "post_table";
    /**
     * One row per image path of a post, linked to it by post_id.
     */
    private static final String TABLE_POSTED_IMAGEPATHS = "posted_imagepaths";
    /**
     * One row per account a post targets, holding the post _id, the account's _id and the network
     * name.
     */
    private static final String TABLE_POSTED_ACCOUNTS = "posted_accounts";
    /**
     * One row per share result: the post _id, the user id it was shared as, the id the network
     * returned and the network name.
     */
    private static final String TABLE_SHARED_POST_ID_TRACKER = "sharedpostidtrack";

    // Column names
    private static final String COLUMN_SERVER_ID = "server_id";
    /**
     * The accounts table declares these columns in this order: server_id, account_name,
     * account_image_url, access_token and then social_network_name. Readers depend on that order
     * because they fetch columns by index.
     */
    private static final String COLUMN_ACCOUNT_NAME = "account_name";
    private static final String COLUMN_ACCOUNT_IMAGE_URL = "account_image_url";

    /**
     * Read back as cursor index 4 by every account reader and by findAccessToken.
     */
    private static final String COLUMN_ACCESS_TOKEN_ACCOUNT = "access_token";
    private static final String COLUMN_TOKEN_SECRET = "tokensecret";
    /**
     * Stored as TEXT exactly as given, and only written by add_account and updateFacebookAccount.
     */
    private static final String COLUMN_TOKEN_EXPIRES = "tokenexpires";
    /**
     * Used only in posted_accounts. The accounts table keeps its network in
     * COLUMN_NAME_SOCIAL_NETWORK, which is a different column name.
     */
    private static final String COLUMN_SOCIAL_NETWORK_NAME = "social_name";
    private static final String COLUMN_IMAGE_PATH = "image_path";

    /**
     * Holds a server id that rows are matched against: get_accounts_to_profile selects by it,
     * findUserId returns it and deleteAccount deletes by it.
     */
    private static final String COLUMN_PAGE_BELONGS_TO = "page_belongs_to";

    private static final String COLUMN_POST_MESSAGE = "message";
    /**
     * Stored as TEXT. get_user_posts sorts through SQLite's datetime(), which returns NULL for
     * strings it cannot parse, so such rows come first in ASC order and last in DESC order.
     */
    private static final String COLUMN_POST_DATETIME = "datetime";

    private static final String COLUMN_POST_ID_FK_IMAGEPATHS = "post_id";
    /**
     * Despite its name, this column holds the post _id in posted_accounts.
     */
    private static final String COLUMN_POST_ID_FK_ACCOUNTS = "scheduled_id";

    private static final String COLUMN_NAME_SOCIAL_NETWORK = "social_network_name";
    /**
     * The queries here compare it with the literals "Board", "Blog" and "Profile",
     * case-sensitively.
     */
    private static final String COLUMN_ACCOUNT_CATEGORY = "account_category";
    private static final String COLUMN_POST_ACCOUNT_ID = "acc_id";

    /**
     * These four columns are the tracker table's columns after _id, in cursor index order 1 to 4.
     */
    private static final String COLUMN_SHARED_POST_ID_FK = "postidfk";
    private static final String COLUMN_SHARED_POST_USERID_FK = "postuseridfk";
    private static final String COLUMN_SHARED_POST_EXTERNAL_ID = "externalid";
    private static final String COLUMN_SHARED_POST_SOCIAL_NETWORK = "postsocialnetwork";

    /**
     * get_user_posts tests it with contains("now"), and updatePostStatus sets it to "now".
     */
    private static final String COLUMN_POST_TYPE = "posttype";

    /**
     * Stored as TEXT; get_shareable_accounts selects only rows whose value is exactly the string
     * 'true'.
     */
    private static final String COLUMN_SHARE = "share";

    /**
     * All five id constants name the same "_id" column, each table's AUTOINCREMENT primary key,
     * which readers always take from cursor index 0.
     */
    private static final String COLUMN_ID_ACCOUNT_TRACKER = "_id";
    private static final String COLUMN_ID_ACCOUNTS = "_id";
    private static final String COLUMN_SHARED_POST_ID = "_id";
    private static final String COLUMN_IMAGE_ID = "_id";
    private static final String COLUMN_POST_ID = "_id";


    /**
     * A null cursor factory makes the framework use its default cursors; passing version 5 is what
     * triggers onUpgrade on files made with an older version.
     */
    public SqliteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column indexes as readers use them: 0 _id, 1 server_id, 2 name, 3 image url, 4 token, 5
        // network, 6 category, 7 share, 8 page_belongs_to, 9 secret, 10 expires. Inserting a
        // column anywhere but the end would shift every getString(n) in the account readers.
        String CREATE_ACCOUNT_TABLE = "CREATE    TABLE "
                + TABLE_ACCOUNTS + "("
                + COLUMN_ID_ACCOUNTS + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_SERVER_ID + " TEXT,"
                + COLUMN_ACCOUNT_NAME + " TEXT,"
                + COLUMN_ACCOUNT_IMAGE_URL + " TEXT,"
                + COLUMN_ACCESS_TOKEN_ACCOUNT + " TEXT,"
                + COLUMN_NAME_SOCIAL_NETWORK + " TEXT,"
                + COLUMN_ACCOUNT_CATEGORY + " TEXT,"
                + COLUMN_SHARE + " TEXT,"
                + COLUMN_PAGE_BELONGS_TO + " TEXT,"
                + COLUMN_TOKEN_SECRET + " TEXT,"
                + COLUMN_TOKEN_EXPIRES + " TEXT"
                +")";

        // Each CREATE runs as its own execSQL, because execSQL runs only a single statement.
        db.execSQL(CREATE_ACCOUNT_TABLE);

        // Post columns by index: 0 _id, 1 message, 2 datetime, 3 posttype, which is the order
        // get_user_posts, get_post_text and get_post_date read them in.
        String CREATE_POSTED_TABLE = "CREATE    TABLE "
                + TABLE_POST + "("
                + COLUMN_POST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_POST_MESSAGE + " TEXT,"
                + COLUMN_POST_DATETIME + " TEXT,"
                + COLUMN_POST_TYPE + " TEXT"
                +")";

        db.execSQL(CREATE_POSTED_TABLE);

        // The post_id column is declared INTEGER with no foreign key constraint, so nothing stops
        // rows that point at a missing post.
        String CREATE_IMAGEPATHS_TABLE = "CREATE    TABLE "
                + TABLE_POSTED_IMAGEPATHS + "("
                + COLUMN_IMAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_POST_ID_FK_IMAGEPATHS + " INTEGER,"
                + COLUMN_IMAGE_PATH + " TEXT"
                +")";

        db.execSQL(CREATE_IMAGEPATHS_TABLE);


        // Reuses COLUMN_POST_ID for this table's own _id. Indexes are 0 _id, 1 post id, 2 account
        // _id, 3 network name.
        String CREATE_POSTED_ACCOUNTS = "CREATE    TABLE "
                + TABLE_POSTED_ACCOUNTS + "("
                + COLUMN_POST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_POST_ID_FK_ACCOUNTS + " INTEGER,"
                + COLUMN_POST_ACCOUNT_ID + " INTEGER,"
                + COLUMN_SOCIAL_NETWORK_NAME + " TEXT"
                +")";

        db.execSQL(CREATE_POSTED_ACCOUNTS);

        // Tracker indexes are 0 _id, 1 post id, 2 user id, 3 external id, 4 network;
        // get_shared_posts skips index 1.
        String CREATE_SHARED_POST_ID_TRACKER = "CREATE    TABLE "
                + TABLE_SHARED_POST_ID_TRACKER + "("
                + COLUMN_SHARED_POST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_SHARED_POST_ID_FK + " INTEGER,"
                + COLUMN_SHARED_POST_USERID_FK + " TEXT,"
                + COLUMN_SHARED_POST_EXTERNAL_ID + " TEXT,"
                + COLUMN_SHARED_POST_SOCIAL_NETWORK + " TEXT"
                +")";

        db.execSQL(CREATE_SHARED_POST_ID_TRACKER);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNTS);
        // The drops run whatever oldVersion is, so every upgrade discards all stored accounts,
        // posts and links before onCreate rebuilds an empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTED_IMAGEPATHS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTED_ACCOUNTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHARED_POST_ID_TRACKER);

        // Create tables again
        onCreate(db);
    }


    /**
     * get posts of the given type from db
     * */

    public List<Posts> get_user_posts(String type) {

        // A type containing "now" lists newest first (DESC), and any other type lists soonest
        // first (ASC). A null type throws NullPointerException at the contains call.
        String query = "";
        if(type.contains("now")) {
            query = "select * from " + TABLE_POST + " WHERE " + COLUMN_POST_TYPE + "=?" + " ORDER BY datetime(" + COLUMN_POST_DATETIME + ") DESC";
        }else
        {
            query = "select * from " + TABLE_POST + " WHERE " + COLUMN_POST_TYPE + "=?" + " ORDER BY datetime(" + COLUMN_POST_DATETIME + ") ASC";
        }


        // The readable database is normally the same writable connection the helper already holds.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Posts> storePosts = new ArrayList<>();

        // The type is bound as a parameter, so it is matched exactly against posttype even though
        // the branch above only tested contains.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(type)});

        if (cursor.moveToFirst()) {
            do {

                // The _id is read as text and parsed; an INTEGER PRIMARY KEY is never NULL, so the
                // parse sees digits.
                int post_id = Integer.parseInt(cursor.getString(0));
                String post_message = cursor.getString(1);
                String post_datetime = cursor.getString(2);
                String post_type = cursor.getString(3);
                // Each post costs three extra queries, so 10 posts mean 31 queries in total. The
                // account ids and network names come from two separate queries over the same
                // posted_accounts rows.
                ArrayList<String> list_image_paths = get_image_paths(post_id);
                ArrayList<Integer> list_account_ids = get_posted_account_ids(post_id);
                ArrayList<String> list_social_networks = get_posted_socialnetorks(post_id);


                storePosts.add(new Posts(post_id,post_message,post_datetime,list_image_paths,list_account_ids,list_social_networks,post_type));
            }
            while (cursor.moveToNext());
        }

        // Only the cursor is closed; the connection stays owned by the helper for later calls.
        cursor.close();
        return storePosts;
    }

    /**
     * get posts of the given type from db for reboot service
     * */

    public List<Posts> get_user_posts_for_reboot(String type) {
        // Unlike get_user_posts, this sorts by the raw text in DESC order for every type. It also
        // fills only the four post columns and leaves out images, accounts and networks.
        String query = "select * from "+TABLE_POST+" WHERE "+COLUMN_POST_TYPE+"=?"+" ORDER BY "+COLUMN_POST_DATETIME+" DESC";

        SQLiteDatabase db = this.getReadableDatabase();

        List<Posts> storePosts = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(type)});

        if (cursor.moveToFirst()) {
            do {

                int post_id = Integer.parseInt(cursor.getString(0));
                String post_message = cursor.getString(1);
                String post_datetime = cursor.getString(2);
                String post_type = cursor.getString(3);


                storePosts.add(new Posts(post_id,post_message,post_datetime,post_type));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return storePosts;
    }

    /**
     * get posts of the given type from db
     * */

    public List<Object> get_user_posts_ads(String type) {

        // Builds the same rows, in the same order, as get_user_posts, but into a List<Object>,
        // which lets a caller add items of other types into the returned list.
        String query = "";
        if(type.contains("now")) {
            query = "select * from " + TABLE_POST + " WHERE " + COLUMN_POST_TYPE + "=?" + " ORDER BY datetime(" + COLUMN_POST_DATETIME + ") DESC";
        }else
        {
            query = "select * from " + TABLE_POST + " WHERE " + COLUMN_POST_TYPE + "=?" + " ORDER BY datetime(" + COLUMN_POST_DATETIME + ") ASC";
        }


        SQLiteDatabase db = this.getReadableDatabase();

        List<Object> storePosts = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(type)});

        if (cursor.moveToFirst()) {
            do {

                int post_id = Integer.parseInt(cursor.getString(0));
                String post_message = cursor.getString(1);
                String post_datetime = cursor.getString(2);
                String post_type = cursor.getString(3);
                ArrayList<String> list_image_paths = get_image_paths(post_id);
                ArrayList<Integer> list_account_ids = get_posted_account_ids(post_id);
                ArrayList<String> list_social_networks = get_posted_socialnetorks(post_id);


                storePosts.add(new Posts(post_id,post_message,post_datetime,list_image_paths,list_account_ids,list_social_networks,post_type));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return storePosts;
    }

    /**
     * get shared post ids from track db
     * */

    public List<Posts> get_shared_posts(int postID) {
        // postID is quoted as text. The column's INTEGER affinity converts '12' to 12 before
        // comparing, so the lookup matches as a numeric one would.
        String query = "select * from "+TABLE_SHARED_POST_ID_TRACKER+" WHERE "+COLUMN_SHARED_POST_ID_FK+"="+"'"+postID+"'";

        SQLiteDatabase db = this.getReadableDatabase();

        List<Posts> storePosts = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                // Each Posts is built from the tracker row's own _id rather than the post id in
                // index 1.
                int shared_post_id = Integer.parseInt(cursor.getString(0));
                String user_id = cursor.getString(2);
                String external_post_id = cursor.getString(3);
                String social_network = cursor.getString(4);

                storePosts.add(new Posts(shared_post_id,user_id, external_post_id, social_network));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return storePosts;
    }

    public ArrayList<String> get_image_paths(int post_id){
        // Unquoted here, unlike the sibling queries; both forms match the INTEGER column the same
        // way.
        String query = "select * from "+TABLE_POSTED_IMAGEPATHS+" WHERE "+COLUMN_POST_ID_FK_IMAGEPATHS+"="+post_id;

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String> store_image_paths = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                int image_id = Integer.parseInt(cursor.getString(0));
                // Parsing would throw NumberFormatException on a NULL post_id; rows written by
                // add_image_path always have one, because it takes an int.
                int id_fk = Integer.parseInt(cursor.getString(1));
                String image_path = cursor.getString(2);

                store_image_paths.add(image_path);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return  store_image_paths;
    }

    public ArrayList<Integer> get_posted_account_ids(int post_id){
        // Returns acc_id values in cursor order, with one entry per link row, so an account linked
        // twice appears twice.
        String query = "select * from "+TABLE_POSTED_ACCOUNTS+" WHERE "+COLUMN_POST_ID_FK_ACCOUNTS+"="+"'"+post_id+"'";

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<Integer> store_account_ids = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                int post_id_ = Integer.parseInt(cursor.getString(0));
                int post_id_fk = Integer.parseInt(cursor.getString(1));
                // Index 2 is acc_id, the accounts table _id that add_posted_account stored.
                int posted_account_id = Integer.parseInt(cursor.getString(2));

                store_account_ids.add(posted_account_id);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return  store_account_ids;
    }

    public ArrayList<Integer> get_posted_account_ids_service(int post_id, String social_network_name){
        // Narrows the links of one post to a single network; the network name is bound, while the
        // post id is quoted inline.
        String query = "select * from "+TABLE_POSTED_ACCOUNTS+" WHERE "+COLUMN_POST_ID_FK_ACCOUNTS+"="+"'"+post_id+"'"+" AND "+COLUMN_SOCIAL_NETWORK_NAME+"=?";

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<Integer> store_account_ids = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(social_network_name)});

        if (cursor.moveToFirst()) {
            do {

                int post_id_ = Integer.parseInt(cursor.getString(0));
                int post_id_fk = Integer.parseInt(cursor.getString(1));
                int posted_account_id = Integer.parseInt(cursor.getString(2));

                store_account_ids.add(posted_account_id);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return  store_account_ids;
    }

    public ArrayList<String> get_posted_socialnetorks(int post_id){
        // Same rows as get_posted_account_ids, but returns index 3, the network name, so a post
        // with two accounts on one network lists that name twice.
        String query = "select * from "+TABLE_POSTED_ACCOUNTS+" WHERE "+COLUMN_POST_ID_FK_ACCOUNTS+"="+"'"+post_id+"'";

        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<String> store_social_networks = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                int post_id_ = Integer.parseInt(cursor.getString(0));
                int post_id_fk = Integer.parseInt(cursor.getString(1));
                int posted_account_id = Integer.parseInt(cursor.getString(2));
                String social_network_name = cursor.getString(3);

                store_social_networks.add(social_network_name);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return  store_social_networks;
    }

    public List<Account> get_shareable_accounts() {
        String share = "true";
        // The equality is case-sensitive, so an account saved with share "True" would not be
        // returned.
        String query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_SHARE+"='"+share+"'";

        SQLiteDatabase db = this.getReadableDatabase();

        List<Account> storeProducts = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                // Index 7 (share) is not read. The Account constructor takes image_url before
                // account_name, which is the reverse of their column order.
                int id = Integer.parseInt(cursor.getString(0));
                String server_id = cursor.getString(1);
                String account_name = cursor.getString(2);
                String image_url = cursor.getString(3);
                String access_token = cursor.getString(4);
                String social_network = cursor.getString(5);
                String account_type = cursor.getString(6);
                String belongs_to = cursor.getString(8);
                String token_secret = cursor.getString(9);
                String token_expires = cursor.getString(10);

                storeProducts.add(new Account(id,server_id,image_url,account_name,access_token,social_network,account_type,belongs_to,token_secret,token_expires));


            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return  storeProducts;
    }

    public List<Account> get_accounts_to_profile(String server_id_) {
        // Returns every account row whose page_belongs_to equals the given server id; an empty
        // list means none are attached to it.
        String query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_PAGE_BELONGS_TO+"=?";

        SQLiteDatabase db = this.getReadableDatabase();

        List<Account> storeProducts = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(server_id_)});

        if (cursor.moveToFirst()) {
            do {

                int id = Integer.parseInt(cursor.getString(0));
                String server_id = cursor.getString(1);
                String account_name = cursor.getString(2);
                String image_url = cursor.getString(3);
                String access_token = cursor.getString(4);
                String social_network = cursor.getString(5);
                String account_type = cursor.getString(6);
                String belongs_to = cursor.getString(8);
                String token_secret = cursor.getString(9);
                String token_expires = cursor.getString(10);

                storeProducts.add(new Account(id,server_id,image_url,account_name,access_token,social_network,account_type,belongs_to,token_secret,token_expires));


            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return  storeProducts;
    }

    public Account findAccountToShare(int database_id_){
        // Returns a blank new Account() instead of null when no row matches; _id is unique, so the
        // loop sees at most one row.
        String query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_ID_ACCOUNTS+"='"+database_id_+"'";

        SQLiteDatabase db = this.getWritableDatabase();

        Account account = new Account();

        Cursor cursor = db.rawQuery(query,null);

        if (cursor.moveToFirst()) {
            do {

                int id = Integer.parseInt(cursor.getString(0));
                String server_id = cursor.getString(1);
                String account_name = cursor.getString(2);
                String image_url = cursor.getString(3);
                String access_token = cursor.getString(4);
                String social_network = cursor.getString(5);
                String account_type = cursor.getString(6);
                String belongs_to = cursor.getString(8);
                String token_secret = cursor.getString(9);
                String token_expires = cursor.getString(10);

                account = new Account(id,server_id,image_url,account_name,access_token,social_network,account_type,belongs_to,token_secret,token_expires);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return account;
    }


    /**
     * get accounts from db
     * */

    public List<Account> get_accounts(String social_network_name) {

        // "pinterest" limits results to Board rows and "tumblr" to Blog rows, while any other name
        // returns every category. The branch ignores case, but the bound network name compares
        // case-sensitively, so "Pinterest" takes the Board branch and matches only rows stored as
        // "Pinterest".
        String query = "";
        if(social_network_name.equalsIgnoreCase("pinterest"))
        {
            query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_NAME_SOCIAL_NETWORK+"=? AND "+COLUMN_ACCOUNT_CATEGORY+"='"+"Board"+"'";
        }
        else if(social_network_name.equalsIgnoreCase("tumblr"))
        {
            query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_NAME_SOCIAL_NETWORK+"=? AND "+COLUMN_ACCOUNT_CATEGORY+"='"+"Blog"+"'";
        }
        else
        {
            query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_NAME_SOCIAL_NETWORK+"=?";
        }

        SQLiteDatabase db = this.getReadableDatabase();

        List<Account> storeProducts = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, new String[]{social_network_name});

        if (cursor.moveToFirst()) {
            do {

                int id = Integer.parseInt(cursor.getString(0));
                String server_id = cursor.getString(1);
                String account_name = cursor.getString(2);
                String image_url = cursor.getString(3);
                String access_token = cursor.getString(4);
                String social_network = cursor.getString(5);
                String account_type = cursor.getString(6);
                String belongs_to = cursor.getString(8);
                String token_secret = cursor.getString(9);
                String token_expires = cursor.getString(10);

                storeProducts.add(new Account(id,server_id,image_url,account_name,access_token,social_network,account_type,belongs_to,token_secret,token_expires));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return storeProducts;
    }

    /**
     * get profile accounts from db
     * * */

    public List<Account> get_accounts_all() {

        // Profile rows from every network together, in table order since there is no ORDER BY.
        String query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_ACCOUNT_CATEGORY+"='"+"Profile"+"'";

        SQLiteDatabase db = this.getReadableDatabase();

        List<Account> storeProducts = new ArrayList<>();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                int id = Integer.parseInt(cursor.getString(0));
                String server_id = cursor.getString(1);
                String account_name = cursor.getString(2);
                String image_url = cursor.getString(3);
                String access_token = cursor.getString(4);
                String social_network = cursor.getString(5);
                String account_type = cursor.getString(6);
                String belongs_to = cursor.getString(8);
                String token_secret = cursor.getString(9);
                String token_expires = cursor.getString(10);

                storeProducts.add(new Account(id,server_id,image_url,account_name,access_token,social_network,account_type,belongs_to,token_secret,token_expires));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return storeProducts;
    }

    /**
     * Add post to db
     * */
    public long add_post(Posts product) {
        // SQLiteDatabase.insert returns the new row id, or -1 on error. Callers use that id as the
        // post_id and scheduled_id for the child rows.
        ContentValues values = new ContentValues();

        values.put(COLUMN_POST_MESSAGE, product.getPost_message());
        values.put(COLUMN_POST_DATETIME, product.getPost_datetime());
        values.put(COLUMN_POST_TYPE, product.getPost_type());


        // Inserting Row

        long inserted_id = this.getWritableDatabase().insert(TABLE_POST,// table

                                                            null, //nullColumnHack
                                                    values); // key/value -> keys = column names/ values = column values);


        return inserted_id;
    }

    /**
     * Add post to tack post id db
     * */
    public long add_shared_post(Posts product) {
        // product.getId() must be the post _id, because get_shared_posts looks rows up by this
        // column.
        ContentValues values = new ContentValues();

        values.put(COLUMN_SHARED_POST_ID_FK, product.getId());
        values.put(COLUMN_SHARED_POST_USERID_FK, product.getPostedUser_id());
        values.put(COLUMN_SHARED_POST_EXTERNAL_ID, product.getExternal_post_id());
        values.put(COLUMN_SHARED_POST_SOCIAL_NETWORK, product.getSocial_network());


        // Inserting Row

        long inserted_id = this.getWritableDatabase().insert(TABLE_SHARED_POST_ID_TRACKER,// table

                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values);


        return inserted_id;

    }

    /**
     *  Add image paths to db
     * */

    public long add_image_path(int post_id, String image_path){
        // Inserts a single path, so a post with three images needs three calls with the same
        // post_id.
        ContentValues values = new ContentValues();

        values.put(COLUMN_POST_ID_FK_IMAGEPATHS,post_id);
        values.put(COLUMN_IMAGE_PATH,image_path);


        // Inserting Row

        long inserted_id = this.getWritableDatabase().insert(TABLE_POSTED_IMAGEPATHS,// table

                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values);
        return inserted_id;
    }

    /**
     * Add posted accounts to db
     * * */
    public long add_posted_account(int post_id,int account_id,String socialnetwork)
    {
        // Creates one link row; calling twice with the same pair stores two rows, because the
        // table has no unique constraint.
        ContentValues values = new ContentValues();

        values.put(COLUMN_POST_ID_FK_ACCOUNTS,post_id);
        values.put(COLUMN_POST_ACCOUNT_ID,account_id);
        values.put(COLUMN_SOCIAL_NETWORK_NAME,socialnetwork);


        // Inserting Row

        long inserted_id = this.getWritableDatabase().insert(TABLE_POSTED_ACCOUNTS,// table

                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values);


        return inserted_id;
    }

    /**
     * Add account to db
     * * */
    public long add_account(Account product)
    {
        // There is no unique constraint on server_id, so adding the same account twice gives two
        // rows, and findAccount then returns only the first.
        ContentValues values = new ContentValues();

        values.put(COLUMN_SERVER_ID,product.getServer_id());
        values.put(COLUMN_ACCOUNT_NAME,product.getAccount_name());
        values.put(COLUMN_ACCESS_TOKEN_ACCOUNT,product.getAccess_token());
        values.put(COLUMN_ACCOUNT_IMAGE_URL,product.getImage_url());
        values.put(COLUMN_NAME_SOCIAL_NETWORK,product.getSocial_network());
        values.put(COLUMN_ACCOUNT_CATEGORY,product.getAccount_category());
        values.put(COLUMN_SHARE,product.getShare());
        values.put(COLUMN_PAGE_BELONGS_TO,product.getPage_belongs_to());
        values.put(COLUMN_TOKEN_SECRET,product.getToken_secret());
        values.put(COLUMN_TOKEN_EXPIRES,product.getToken_expires());

        // Inserting Row

        long inserted_id = this.getWritableDatabase().insert(TABLE_ACCOUNTS,// table

                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values);


        return inserted_id;
    }
    /**
     * update post status
     * * */
    public void updatePostStatus(int post_id) {
        ContentValues values = new ContentValues();
        // Switching the type to "now" moves the post from its previous listing into the "now"
        // listing that get_user_posts sorts newest first.
        values.put(COLUMN_POST_TYPE,"now");

        SQLiteDatabase db = this.getWritableDatabase();
        // The id is an int concatenated into the where clause, so it needs no selection args.
        db.update(TABLE_POST, values, COLUMN_POST_ID + "=" +post_id, null);
    }
    /**
     * Updates every row with this server_id on any network, and leaves tokensecret unchanged.
     */
    public void updateFacebookAccount(String server_id, String access_token, String token_expires,String name) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACCESS_TOKEN_ACCOUNT,access_token);
        values.put(COLUMN_TOKEN_EXPIRES,token_expires);
        values.put(COLUMN_ACCOUNT_NAME, name);

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_ACCOUNTS, values, COLUMN_SERVER_ID + "=?", new String[]{String.valueOf(server_id)});
    }

    public void updateTokenSecret(String server_id, String token_secret) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TOKEN_SECRET, token_secret);

        SQLiteDatabase db = this.getWritableDatabase();
        // Every row with this server_id, as updateFacebookAccount does.
        db.update(TABLE_ACCOUNTS, values, COLUMN_SERVER_ID + "=?", new String[]{server_id});
    }

    /**
     * The string id is bound and compared with the integer _id, and affinity turns "7" into 7 so
     * the update matches.
     */
    public void updateShareableFacebookAccount(String database_id_,String share)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SHARE,share);

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_ACCOUNTS, values, COLUMN_ID_ACCOUNTS + "=?", new String[]{String.valueOf(database_id_)});
    }

    /**
     * find account in db
     * * */
    public Account findAccount(String id_,String social_network_name) {
        // Returns null when nothing matches. On a match it returns an Account built only from
        // name, token and secret, without the database _id or server id.
        String query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_SERVER_ID+"=? AND "+COLUMN_NAME_SOCIAL_NETWORK+"=?";

        SQLiteDatabase db = this.getWritableDatabase();

        Account fpage = null;

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(id_), String.valueOf(social_network_name)});

        // only the first matching row is used
        if (cursor.moveToFirst()) {

            int id = Integer.parseInt(cursor.getString(0));
            String user_name = cursor.getString(2);
            String access_token = cursor.getString(4);

            // Index 9 is tokensecret.
            String token_secert = cursor.getString(9);

            fpage = new Account(user_name,access_token,token_secert);
        }
        cursor.close();
        return fpage;
    }

    /**
     * find account in db for tumblr
     * * */
    public Account findAccountTumblr(String id_,String social_network_name,String account_type) {
        // Same as findAccount but also requires the category, so one server id can keep separate
        // rows per category.
        String query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_SERVER_ID+"=? AND "+COLUMN_NAME_SOCIAL_NETWORK+"=? AND "+COLUMN_ACCOUNT_CATEGORY+"=?";

        SQLiteDatabase db = this.getWritableDatabase();

        Account fpage = null;

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(id_), String.valueOf(social_network_name), String.valueOf(account_type)});

        if (cursor.moveToFirst()) {

            int id = Integer.parseInt(cursor.getString(0));
            String user_name = cursor.getString(2);
            String access_token = cursor.getString(4);

            String token_secert = cursor.getString(9);

            fpage = new Account(user_name,access_token,token_secert);
        }
        cursor.close();
        return fpage;
    }

    /**
     * find access token in db
     * * */
    public String findAccessToken(String user_id) {
        // Matches on any network and takes the first row. It returns null both when no row exists
        // and when that row's token is NULL.
        String query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_SERVER_ID+"=?";

        SQLiteDatabase db = this.getWritableDatabase();

        String token = null;

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(user_id)});

        if (cursor.moveToFirst()) {

            int id = Integer.parseInt(cursor.getString(0));
            token = cursor.getString(4);
        }
        cursor.close();
        return token;
    }

    /**
     * find post in db
     * * */
    public Posts findPost(int id_) {
        // Returns a Posts holding only its id, or null, so callers can use it as an existence
        // check.
        String query = "SELECT * FROM "+TABLE_POST+" WHERE "+COLUMN_POST_ID+"='"+id_+"'";

        SQLiteDatabase db = this.getWritableDatabase();

        Posts post = null;

        Cursor cursor = db.rawQuery(query,null);

        if (cursor.moveToFirst()) {

            int id = Integer.parseInt(cursor.getString(0));

            post = new Posts(id);
        }
        cursor.close();
        return post;
    }

    /**
     * find user id in db
     * * */
    public Account findUserId(String id_) {
        // Returns an Account wrapping the first matching row's page_belongs_to value, or null when
        // no row matches.
        String query = "SELECT * FROM "+TABLE_ACCOUNTS+" WHERE "+COLUMN_SERVER_ID+"=?";

        SQLiteDatabase db = this.getWritableDatabase();

        Account fpage = null;

        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(id_)});

        if (cursor.moveToFirst()) {

            // page_belongs_to column
            String id = cursor.getString(8);

            fpage = new Account(id);
        }
        cursor.close();
        return fpage;
    }


    /**
     * print table to string
     * * */
    public String getTableAsString(SQLiteDatabase db, String tableName) {
        // Dumps any table on the given connection, one "name: value" line per column and a blank
        // line between rows. NULL values are formatted as "null".
        String tableString = String.format("Table %s:\n", tableName);
        Cursor allRows  = db.rawQuery("SELECT * FROM " + tableName, null);
        if (allRows.moveToFirst() ){
            String[] columnNames = allRows.getColumnNames();
            do {
                for (String name: columnNames) {
                    tableString += String.format("%s: %s\n", name,
                            allRows.getString(allRows.getColumnIndex(name)));
                }
                tableString += "\n";

            } while (allRows.moveToNext());
        }
        allRows.close();
        return tableString;
    }

    public String get_post_text(int post_id)
    {
        // _id is unique, so the loop keeps the single matching message; the result is null when
        // the post is missing.
        String query = "select * from "+TABLE_POST+" WHERE "+COLUMN_POST_ID+"="+post_id;

        SQLiteDatabase db = this.getReadableDatabase();

        String text = null;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                text = cursor.getString(1);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return text;
    }

    public String get_post_date(int post_id)
    {
        // Returns index 2, the stored datetime text, exactly as saved, or null when the post is
        // missing.
        String query = "select * from "+TABLE_POST+" WHERE "+COLUMN_POST_ID+"="+post_id;

        SQLiteDatabase db = this.getReadableDatabase();

        String date_ = null;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                date_ = cursor.getString(2);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return date_;
    }

    /**
     * Replaces only the datetime; the type is left as it is, so the post stays in the same
     * listing.
     */
    public void updateDatePost(int post_id, String date_time)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POST_DATETIME,date_time);

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_POST, values, COLUMN_POST_ID + "=" +post_id, null);
    }

    /**
     * Replaces only the message of one post, selected by its _id.
     */
    public void updatePostText(int post_id, String message)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POST_MESSAGE,message);

        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_POST, values, COLUMN_POST_ID + "=" +post_id, null);
    }

    /**
     * Removes the post and then its image and account link rows; tracker rows for the post stay,
     * and deletePostTrack removes those by user id.
     */
    public void deleteScheduledPost(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_POST, COLUMN_POST_ID + "    = ?",
                new String[]{String.valueOf(id)});

        db.delete(TABLE_POSTED_IMAGEPATHS, COLUMN_POST_ID_FK_IMAGEPATHS + "    = ?",
                new String[]{String.valueOf(id)});

        db.delete(TABLE_POSTED_ACCOUNTS, COLUMN_POST_ID_FK_ACCOUNTS + "    = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Removes only the image path rows, so the post row and its account links remain.
     */
    public void deleteScheduledImages(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_POSTED_IMAGEPATHS, COLUMN_POST_ID_FK_IMAGEPATHS + "    = ?",
                new String[]{String.valueOf(id)});

    }

    /**
     * Deletes every account row whose page_belongs_to equals the given id.
     */
    public void deleteAccount(String server_id,String social_network)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_ACCOUNTS, COLUMN_PAGE_BELONGS_TO + "    = ?",
                new String[]{String.valueOf(server_id)});
    }

    /**
     * Removes every tracker row recorded for this user id, across all posts.
     */
    public void deletePostTrack(String server_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_SHARED_POST_ID_TRACKER, COLUMN_SHARED_POST_USERID_FK + "    = ?",
                new String[]{String.valueOf(server_id)});
    }

    /**
     * Unlinks this account from every post at once, because it matches acc_id without any post id.
     */
    public void deletePostedAccount(int database_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_POSTED_ACCOUNTS, COLUMN_POST_ACCOUNT_ID + "    = ?",
                new String[]{String.valueOf(database_id)});
    }
}
