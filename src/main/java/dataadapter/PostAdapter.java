/*
 * Binds a list of Posts to RecyclerView rows, and every row uses the post layout whatever view
 * type is reported. onCreateViewHolder inflates the row and records the screen size.
 * onBindViewHolder fills the id, action icon, optional caption, a weekday/date/time line, an image
 * pager sized from that screen size, and one icon per social network named in the post. The date
 * helpers all parse "yyyy/MM/dd HH:mm" text, so a value that fails one fails them all and the date
 * line is left blank.
 */
package dataadapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telritix.tinis.R;

import database.SqliteDatabase;

import datamodel.Posts;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostAdapter extends RecyclerView.Adapter<PostViewHolder> {
    private Context context;
    /**
     * Screen size in pixels, set on each onCreateViewHolder call and read in onBindViewHolder to
     * size the pager; both are 0 until the first holder is created.
     */
    private int screenHeight;

    private int screenWidth;
    private SqliteDatabase mDatabase;
    /**
     * Held by reference. Binds and getItemCount read its current contents, so changes need a
     * matching RecyclerView notify call.
     */
    private  List<Posts> listProducts;

    /**
     * Type ids returned by getItemViewType; onCreateViewHolder does not read viewType, so both ids
     * get the same post row.
     */
    private static int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
    private static int MENU_ITEM_VIEW_TYPE = 0;

    public PostAdapter(Context context, List<Posts> listProducts) {
        this.context = context;
        this.listProducts = listProducts;
        mDatabase = new SqliteDatabase(context);

    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Read on every create, so the stored size follows the current display; getSize puts the
        // width in x and the height in y.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;

        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.posted_list_layout_new, parent, false);
            return new PostViewHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        // Each element's type, message and social network list are dereferenced below, so they
        // must be non-null.
        Posts singleProduct = listProducts.get(position);

        {
            int post_id = singleProduct.getId();
            holder.tv_post_id.setText(String.valueOf(post_id));

            String post_type = singleProduct.getPost_type();
            // "now" in any letter case shows the analytics icon, and every other type shows the
            // edit icon.
            if (post_type.equalsIgnoreCase("now")) {
                holder.iv_action.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.analytics));
            } else {
                holder.iv_action.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_edit_black_64dp));
            }
            String post_message = singleProduct.getPost_message();
            // An empty message hides the caption with GONE. The else branch restores VISIBLE
            // because a recycled holder may still be hidden from an earlier post.
            if (post_message.equalsIgnoreCase("")) {
                holder.tv_caption.setVisibility(View.GONE);
            } else {
                holder.tv_caption.setVisibility(View.VISIBLE);
                holder.tv_caption.setText(singleProduct.getPost_message());
            }


            // All four calls parse the same text. For a value ending in "14:05", the time helper
            // gives "14:05", and parseTimeToLocale keeps it on a 24-hour device or gives "2:05 PM"
            // on a 12-hour one.
            String date_time = singleProduct.getPost_datetime();
            String parsed_date = parseDateToLocal(date_time, context);
            String week_day = get_weekday(date_time);
            String parsed_time = get_time_from_date(date_time);
            String get_local_time = parseTimeToLocale(parsed_time, context);

            // A null date means the shared pattern failed, and then the weekday and time are
            // unusable too, so the whole line is cleared instead of partly filled.
            if (parsed_date != null) {
                holder.tv_datetime.setText(week_day + " " + parsed_date + " " +
                        context.getResources().getString(R.string.at) +
                        " " + get_local_time);
            } else {
                holder.tv_datetime.setText("");
            }

            ArrayList<String> list_image_paths = singleProduct.getList_image_paths();
            ArrayList<String> list_social_networks = singleProduct.getList_social_networks();
            if (list_image_paths != null && !list_image_paths.isEmpty()) {

                // Full screen width and half the height; a 1080x1920 screen gives a 1080x960
                // pager.
                holder.pager.getLayoutParams().width = screenWidth;
                holder.pager.getLayoutParams().height = screenHeight / 2;
                holder.pager.setAdapter(new SlidingPagerAdapter(context, list_image_paths));

                // The true argument keeps the tabs in step with later changes to the pager's
                // adapter.
                holder.tabLayout.setupWithViewPager(holder.pager, true);
                holder.pager.setVisibility(View.VISIBLE);
                holder.tabLayout.setVisibility(View.VISIBLE);
            } else {
                // Replaces the adapter a recycled holder kept from its previous post before hiding
                // the pager and tabs.
                holder.pager.setAdapter(new SlidingPagerAdapter(context, null));
                holder.pager.setVisibility(View.GONE);
                holder.tabLayout.setVisibility(View.GONE);
            }
            // Exact, case-sensitive matches. Each check sets either VISIBLE or GONE, so no icon
            // survives from a recycled holder's earlier post.
            if (list_social_networks.contains("facebook")){
                holder.iv_facebook.setVisibility(View.VISIBLE);
            }else{
                holder.iv_facebook.setVisibility(View.GONE);
            }
            if (list_social_networks.contains("twitter")){
                holder.iv_twitter.setVisibility(View.VISIBLE);
            }else{
                holder.iv_twitter.setVisibility(View.GONE);
            }
            if (list_social_networks.contains("pinterest")){
                holder.iv_pinterest.setVisibility(View.VISIBLE);
            }else{
                holder.iv_pinterest.setVisibility(View.GONE);
            }
            if (list_social_networks.contains("tumblr")){
                holder.iv_tumblr.setVisibility(View.VISIBLE);
            }else{
                holder.iv_tumblr.setVisibility(View.GONE);
            }
            if (list_social_networks.contains("dropbox")){
                holder.iv_dropbox.setVisibility(View.VISIBLE);
            }else{
                holder.iv_dropbox.setVisibility(View.GONE);
            }
            if (list_social_networks.contains("linkedin")){
                holder.iv_linkedin.setVisibility(View.VISIBLE);
            }else{
                holder.iv_linkedin.setVisibility(View.GONE);
            }
            if (list_social_networks.contains("instagram")){
                holder.iv_insta.setVisibility(View.VISIBLE);
            }else{
                holder.iv_insta.setVisibility(View.GONE);
            }

        }

    }


    @Override
    public int getItemCount() {
        // One row per post; no extra rows are added for the type-1 positions.
        return listProducts.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Positions 0, 8, 16 and so on report type 1, and the rest report type 0. RecyclerView
        // keeps recycled holders in separate pools per type, so those positions reuse only type-1
        // holders, though both types get the same post row.
        return (position % 8 == 0) ? NATIVE_EXPRESS_AD_VIEW_TYPE :MENU_ITEM_VIEW_TYPE;
    }

    /**
     * Parses with the default time zone and locale and reformats with the device's medium date
     * style. The exception is swallowed and null is returned, which blanks the date line.
     */
    public String parseDateToLocal(String time, Context context) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
        }
        if (date == null) {
            return null;
        }
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);

        String myString = dateFormat.format(date);

        return myString;
    }

    /**
     * Returns the hour without a leading zero, for example "9:05"; on failure it returns "", which
     * parseTimeToLocale then turns into null.
     */
    public String get_time_from_date(String date_time) {
        String newString = "";
        Date date;
        try {
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(date_time);
            newString = new SimpleDateFormat("H:mm").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newString;
    }

    /**
     * Full weekday name in the default locale, or "" when the text fails to parse.
     */
    public String get_weekday(String date_string) {
        Date date;
        String weekDay = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        Calendar.getInstance();
        try {
            date = format.parse(date_string);
            weekDay = dayFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return weekDay;
    }

    /**
     * Converts to "h:mm a" on 12-hour devices, e.g. "14:05" gives "2:05 PM". Returns null when the
     * input, including "", does not parse.
     */
    public String parseTimeToLocale(String time, Context context) {
        SimpleDateFormat inputFormat;
        SimpleDateFormat outputFormat;
        Date date;
        String formatted_time = null;

        // The first pass normalizes the hour, so "09:05" becomes "9:05"; 24-hour devices return
        // this directly.
        String inputPattern = "HH:mm";
        String outputPattern = "H:mm";

        inputFormat = new SimpleDateFormat(inputPattern);
        outputFormat = new SimpleDateFormat(outputPattern);

        try {
            date = inputFormat.parse(time);
            formatted_time = outputFormat.format(date);
            // Only 12-hour devices re-parse. The input is text the first pass just wrote, so this
            // parse does not fail on its own.
            if (!android.text.format.DateFormat.is24HourFormat(context)) {
                inputPattern = "HH:mm";
                outputPattern = "h:mm a";
                inputFormat = new SimpleDateFormat(inputPattern);
                outputFormat = new SimpleDateFormat(outputPattern);

                date = inputFormat.parse(formatted_time);
                formatted_time = outputFormat.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted_time;
    }
}
