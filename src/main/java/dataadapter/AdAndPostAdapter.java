/*
 * Feeds a RecyclerView from one mixed list in which each index divisible by 4 holds a
 * NativeExpressAdView and every other index holds a Posts object. getItemViewType chooses the view
 * type from the position alone. onCreateViewHolder inflates the matching layout and records the
 * screen size, and onBindViewHolder either moves the ad view into its container or fills a post
 * row. A post row shows its id, an action icon, an optional caption, a weekday/date/time line, an
 * image pager sized from the stored screen size, and one icon per social network named in the
 * post. The date helpers all parse the same "yyyy/MM/dd HH:mm" text, so they succeed or fail
 * together.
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

import com.google.android.gms.ads.NativeExpressAdView;
import com.telritix.tinis.R;

import datamodel.Posts;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class AdAndPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied. Every bind and getItemCount read it by position, so any
     * change to it needs the matching RecyclerView notify call.
     */
    private final List<Object> mRecyclerViewItems;

    private final Context mContext;

    /**
     * View type ids returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; any other value falls into the post branch through default.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;

    /**
     * Screen size in pixels, refreshed on each onCreateViewHolder call and read in
     * onBindViewHolder to size the image pager; both stay 0 until the first holder is created.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * The recyclerViewItems list contains NativeExpressAdView and Posts objects.
     */
    public AdAndPostAdapter(Context context, List<Object> recyclerViewItems) {
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
    }

    /**
     * Determines the view type for the given position.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions 0, 4, 8 and so on are ads, and every other position is a post. The list must
        // hold a NativeExpressAdView at exactly those indices, or the casts in onBindViewHolder
        // throw ClassCastException. For a 9-item list, indices 0, 4 and 8 are ads.
        return (position % 4 == 0) ? NATIVE_EXPRESS_AD_VIEW_TYPE
                : MENU_ITEM_VIEW_TYPE;
    }

    /**
     * Creates a new view for a menu item view or a Native Express ad view
     * based on the viewType. This method is invoked by the layout manager.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Read again on each create rather than once, so the stored size follows the current
        // display; getSize puts the width in x and the height in y.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                View nativeExpressLayoutView = LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.native_express_ad_container,
                        viewGroup, false);
                viewHolder = new NativeExpressAdViewHolder(nativeExpressLayoutView);
                break;
            case MENU_ITEM_VIEW_TYPE:
            // default shares the post branch, so an unexpected type still gets a PostViewHolder.
            default:
                View menuItemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.posted_list_layout_new, viewGroup, false);
                viewHolder = new PostViewHolder(menuItemLayoutView);
        }
        return viewHolder;
    }

    /**
     * Replaces the content in the views that make up the menu item view and the
     * Native Express ad view. This method is invoked by the layout manager.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputed from the position rather than taken from the holder; it gives the same answer
        // onCreateViewHolder received for that position.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                NativeExpressAdViewHolder NativeExpressHolder = (NativeExpressAdViewHolder) holder;
                NativeExpressAdView adView = (NativeExpressAdView) mRecyclerViewItems.get(position);
                ViewGroup adCardView = (ViewGroup) NativeExpressHolder.itemView;
                // The container is recycled, so any ad added by an earlier bind is cleared and the
                // container holds only this position's ad.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // A View can have only one parent, and addView throws IllegalStateException if the
                // child already has one. The ad may still sit in another recycled container, so it
                // is detached first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the Native Express ad to the native express ad view.
                adCardView.addView(adView);
                break;
            case MENU_ITEM_VIEW_TYPE:
            default:
                PostViewHolder post_holder = (PostViewHolder) holder;
                Posts singleProduct = (Posts) mRecyclerViewItems.get(position);
                int post_id = singleProduct.getId();
                post_holder.tv_post_id.setText(String.valueOf(post_id));
                String post_type = singleProduct.getPost_type();
                // post_type must be non-null. "now" in any letter case gets the analytics icon,
                // and every other value gets the edit icon.
                if (post_type.equalsIgnoreCase("now")) {
                    post_holder.iv_action.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.analytics));
                } else {
                    post_holder.iv_action.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.drawable.ic_edit_black_64dp));
                }
                String post_message = singleProduct.getPost_message();
                // An empty message hides the caption with GONE so it takes no space. The else
                // branch sets VISIBLE again because a recycled holder may still be hidden from an
                // earlier bind. A null message would throw here.
                if (post_message.equalsIgnoreCase("")) {
                    post_holder.tv_caption.setVisibility(View.GONE);
                } else {
                    post_holder.tv_caption.setVisibility(View.VISIBLE);
                    post_holder.tv_caption.setText(singleProduct.getPost_message());
                }

                // All four calls parse the same text with "yyyy/MM/dd HH:mm". For a value ending
                // in "09:05", get_time_from_date gives "9:05". parseTimeToLocale then gives "9:05"
                // on a 24-hour device or "9:05 AM" on a 12-hour one.
                String date_time = singleProduct.getPost_datetime();
                String parsed_date = parseDateToLocal(date_time, mContext);
                String week_day = get_weekday(date_time);
                String parsed_time = get_time_from_date(date_time);
                String get_local_time = parseTimeToLocale(parsed_time, mContext);

                // parsed_date is null only when the text fails to parse. The weekday and time
                // helpers use the same pattern, so the line is built only after all of them have
                // parsed successfully.
                if (parsed_date != null) {
                    post_holder.tv_datetime.setText(week_day + " " + parsed_date + " " +
                            mContext.getResources().getString(R.string.at) +
                            " " + get_local_time);
                } else {
                    post_holder.tv_datetime.setText("");
                }

                ArrayList<String> list_image_paths = singleProduct.getList_image_paths();
                ArrayList<String> list_social_networks = singleProduct.getList_social_networks();
                // The pager takes the full screen width and half its height; a 1080x1920 screen
                // gives 1080x960 pixels. The existing layout params are changed in place.
                if (list_image_paths != null && !list_image_paths.isEmpty()) {
                    post_holder.pager.getLayoutParams().width = screenWidth;
                    post_holder.pager.getLayoutParams().height = screenHeight / 2;
                    post_holder.pager.setAdapter(new SlidingPagerAdapter(mContext, list_image_paths));

                    // Passing true makes the tabs refresh whenever the pager's adapter content
                    // changes, keeping one tab per page.
                    post_holder.tabLayout.setupWithViewPager(post_holder.pager, true);
                    post_holder.pager.setVisibility(View.VISIBLE);
                    post_holder.tabLayout.setVisibility(View.VISIBLE);
                } else {
                    // Swapping in an adapter built with a null list replaces the images a recycled
                    // holder kept from its previous post, and the pager is then hidden.
                    post_holder.pager.setAdapter(new SlidingPagerAdapter(mContext, null));
                    post_holder.pager.setVisibility(View.GONE);
                    post_holder.tabLayout.setVisibility(View.GONE);
                }
                // list_social_networks must be non-null. Each of the seven checks is an exact,
                // case-sensitive match, and each one sets either VISIBLE or GONE, so a recycled
                // holder keeps no icon from an earlier post.
                if (list_social_networks.contains("facebook")){
                    post_holder.iv_facebook.setVisibility(View.VISIBLE);
                }else{
                    post_holder.iv_facebook.setVisibility(View.GONE);
                }
                if (list_social_networks.contains("twitter")){
                    post_holder.iv_twitter.setVisibility(View.VISIBLE);
                }else{
                    post_holder.iv_twitter.setVisibility(View.GONE);
                }
                if (list_social_networks.contains("pinterest")){
                    post_holder.iv_pinterest.setVisibility(View.VISIBLE);
                }else{
                    post_holder.iv_pinterest.setVisibility(View.GONE);
                }
                if (list_social_networks.contains("tumblr")){
                    post_holder.iv_tumblr.setVisibility(View.VISIBLE);
                }else{
                    post_holder.iv_tumblr.setVisibility(View.GONE);
                }
                if (list_social_networks.contains("dropbox")){
                    post_holder.iv_dropbox.setVisibility(View.VISIBLE);
                }else{
                    post_holder.iv_dropbox.setVisibility(View.GONE);
                }
                if (list_social_networks.contains("linkedin")){
                    post_holder.iv_linkedin.setVisibility(View.VISIBLE);
                }else{
                    post_holder.iv_linkedin.setVisibility(View.GONE);
                }
                if (list_social_networks.contains("instagram")){
                    post_holder.iv_insta.setVisibility(View.VISIBLE);
                }else{
                    post_holder.iv_insta.setVisibility(View.GONE);
                }
        }

    }

    /**
     * Returns the total number of items in the data set hold by the adapter.
     */
    @Override
    public int getItemCount() {
        // Counts ads and posts together, since both live in the one list.
        return mRecyclerViewItems.size();
    }

    /**
     * Parses with the default time zone and locale, then reformats with the device's medium date
     * style. A ParseException is swallowed and gives null, which onBindViewHolder uses to blank
     * the date line.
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
     * The "H" pattern drops the hour's leading zero, so a value ending in "09:05" gives "9:05". On
     * a parse failure it prints the stack trace and returns "", which parseTimeToLocale then turns
     * into null.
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
     * Returns the full weekday name in the default locale, or "" when the text fails to parse.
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
     * Takes "H:mm" text. On a 12-hour device it reformats with "h:mm a", whose hours run 1–12:
     * "14:05" gives "2:05 PM" and "12:30" gives "12:30 PM". Returns null when the input does not
     * parse, including "".
     */
    public String parseTimeToLocale(String time, Context context) {
        SimpleDateFormat inputFormat;
        SimpleDateFormat outputFormat;
        Date date;
        String formatted_time = null;

        // The first pass reads with "HH:mm" and writes "H:mm", so both "09:05" and "9:05" come out
        // as "9:05"; on a 24-hour device that is the final result.
        String inputPattern = "HH:mm";
        String outputPattern = "H:mm";

        inputFormat = new SimpleDateFormat(inputPattern);
        outputFormat = new SimpleDateFormat(outputPattern);

        try {
            date = inputFormat.parse(time);
            formatted_time = outputFormat.format(date);
            // Only 12-hour devices take this second pass. It re-parses text the first pass just
            // produced, so it cannot fail on its own.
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
