/*
 * Shows a feed of posts mixed with native ads, from one list of Objects. Positions divisible by
 * FragmentSchedulesWithAds.ITEMS_PER_AD hold NativeExpressAdView instances and the rest hold
 * Posts. getItemViewType picks the row kind from the position alone, and onCreateViewHolder
 * inflates either a post row or an ad container. onBindViewHolder then either fills the post row
 * or moves the prebuilt ad view into the container. Post rows show the date and time formatted for
 * the device's locale and clock setting through the helper methods at the end, plus an image pager
 * sized from the display size recorded at view creation.
 */
package recyclerads;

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

import dataadapter.NativeExpressAdViewHolder;
import dataadapter.PostViewHolder;
import dataadapter.SlidingPagerAdapter;

import database.SqliteDatabase;

import datamodel.Posts;

import fragments.FragmentSchedulesWithAds;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * This is a mixed list. The class of the item at each index must match the type that
     * getItemViewType gives that index, or the casts in onBindViewHolder throw ClassCastException.
     */
    private List<Object> listProducts;
    private SqliteDatabase mDatabase;
    private static  int MENU_ITEM_VIEW_TYPE = 0;
    private static int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
    /**
     * Recorded on each onCreateViewHolder call, which comes before any bind of that holder, and
     * read when sizing the image pager.
     */
    private int screenHeight,screenWidth;

    public RecyclerViewAdapter(Context context,List<Object> listProducts)
    {
        this.context=context;
        this.listProducts=listProducts;
        mDatabase = new SqliteDatabase(context);
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;

        // Post rows use the layout whose views PostViewHolder looks up. Ad rows get an empty
        // container that the ad view is added to when bound.
        if (viewType == MENU_ITEM_VIEW_TYPE)
        {
            View menuItemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.posted_list_layout_new, viewGroup, false);
            holder = new PostViewHolder(menuItemLayoutView);
        }
        else if(viewType == NATIVE_EXPRESS_AD_VIEW_TYPE)
        {

            View nativeExpressLayoutView = LayoutInflater.from(
                    viewGroup.getContext()).inflate(R.layout.native_express_ad_container,
                    viewGroup, false);
            holder = new NativeExpressAdViewHolder(nativeExpressLayoutView);
        }
        else
        {

            View nativeExpressLayoutView = LayoutInflater.from(
                    viewGroup.getContext()).inflate(R.layout.native_express_ad_container,
                    viewGroup, false);
            holder = new NativeExpressAdViewHolder(nativeExpressLayoutView);
        }


        return holder;
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Uses the same position rule as creation, so the holder cast below matches the layout
        // inflated for this type.
        int viewType = getItemViewType(position);
        if (viewType == MENU_ITEM_VIEW_TYPE)
        {
            PostViewHolder pholder = (PostViewHolder) holder;
            // The cast holds only if every index not divisible by ITEMS_PER_AD holds a Posts object.
            Posts singleProduct = (Posts) listProducts.get(position);
            int post_id=singleProduct.getId();
            pholder.tv_post_id.setText(String.valueOf(post_id));

            String post_type = singleProduct.getPost_type();
            // Posts of type now, in any letter case, show the analytics icon. Any other type shows
            // the edit icon.
            if(post_type.equalsIgnoreCase("now"))
            {
                pholder.iv_action.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.analytics));
            }
            else
            {
                pholder.iv_action.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_edit_black_64dp));
            }
            // check for caption availability
            String post_message = singleProduct.getPost_message();

            // An empty message hides the caption. getPost_message must not return null, since
            // equalsIgnoreCase is called on its result.
            if(post_message.equalsIgnoreCase(""))
            {
                pholder.tv_caption.setVisibility(View.GONE);
            }
            else
            {
                pholder.tv_caption.setVisibility(View.VISIBLE);
                pholder.tv_caption.setText(singleProduct.getPost_message());
            }


            String date_time=singleProduct.getPost_datetime();
            // All four helpers parse the same yyyy/MM/dd HH:mm text. If that text does not parse,
            // parseDateToLocal returns null and the date line is set blank below, so the empty or
            // null results of the other helpers are never shown.
            String parsed_date = parseDateToLocal(date_time,context);
            String week_day = get_weekday(date_time);
            String parsed_time =  get_time_from_date(date_time);
            String get_local_time = parseTimeToLocale(parsed_time,context);

            if(parsed_date != null)
            {
                // Joins the weekday name, the locale's medium date, the localized at word and the
                // clock time, which reads like 2:30 PM on a 12-hour device.
                pholder.tv_datetime.setText(week_day + " " + parsed_date + " " + context.getResources().getString(R.string.at)  + " " + get_local_time);
            }
            else
            {
                pholder.tv_datetime.setText("");
            }


            ArrayList<String> list_image_paths = singleProduct.getList_image_paths();
            ArrayList<String> list_social_networks = singleProduct.getList_social_networks();


            // check whether the post has one or more images
            if(list_image_paths == null || list_image_paths.isEmpty())
            {
                // The adapter is replaced even though the pager is hidden, so a reused holder
                // drops the images of the post it showed before.
                pholder.pager.setAdapter(new SlidingPagerAdapter(context,null));
                pholder.pager.setVisibility(View.GONE);
                pholder.tabLayout.setVisibility(View.GONE);

            }
            else
            {
                pholder.pager.getLayoutParams().width = screenWidth;
                // The pager is the full screen width by half the screen height, for example 1080
                // by 960 on a 1080 by 1920 display.
                pholder.pager.getLayoutParams().height = screenHeight/2;
                pholder.pager.setAdapter(new SlidingPagerAdapter(context,list_image_paths));
                // With autoRefresh set to true, the tabs are rebuilt whenever the pager's adapter
                // changes, so the indicator has one tab for each page.
                pholder.tabLayout.setupWithViewPager(pholder.pager, true);
                pholder.pager.setVisibility(View.VISIBLE);
                pholder.tabLayout.setVisibility(View.VISIBLE);
            }


            // list_social_networks must not be null. contains compares with equals, so the names
            // must match exactly, including letter case.
            if(list_social_networks.contains("facebook"))
            {
                pholder.iv_facebook.setVisibility(View.VISIBLE);
            }else
            {
                pholder.iv_facebook.setVisibility(View.GONE);
            }


            if(list_social_networks.contains("twitter"))
            {
                pholder.iv_twitter.setVisibility(View.VISIBLE);
            }else
            {
                pholder.iv_twitter.setVisibility(View.GONE);
            }


            if(list_social_networks.contains("pinterest"))
            {
                pholder.iv_pinterest.setVisibility(View.VISIBLE);
            }else
            {
                pholder.iv_pinterest.setVisibility(View.GONE);
            }


            if(list_social_networks.contains("tumblr"))
            {
                pholder.iv_tumblr.setVisibility(View.VISIBLE);
            }else
            {
                pholder.iv_tumblr.setVisibility(View.GONE);
            }


            if(list_social_networks.contains("dropbox"))
            {
                pholder.iv_dropbox.setVisibility(View.VISIBLE);
            }else
            {
                pholder.iv_dropbox.setVisibility(View.GONE);
            }


            if(list_social_networks.contains("linkedin"))
            {
                pholder.iv_linkedin.setVisibility(View.VISIBLE);
            }else
            {
                pholder.iv_linkedin.setVisibility(View.GONE);
            }

            if(list_social_networks.contains("instagram"))
            {
                pholder.iv_insta.setVisibility(View.VISIBLE);
            }else
            {
                pholder.iv_insta.setVisibility(View.GONE);
            }


        }else if (viewType == NATIVE_EXPRESS_AD_VIEW_TYPE)
        {
             NativeExpressAdViewHolder adHolder = (NativeExpressAdViewHolder ) holder;
            // The cast holds only if every index divisible by ITEMS_PER_AD holds a NativeExpressAdView.
            NativeExpressAdView adView = (NativeExpressAdView  ) listProducts.get(position);
            ViewGroup adCardView = (ViewGroup ) adHolder.itemView;
            // A recycled container may still hold the ad of another position, so it is emptied
            // first.
            if(adCardView.getChildCount() > 0)
            {
                adCardView.removeAllViews();
            }

            // A view can have only one parent. An ad still attached to the container of an earlier
            // holder must be detached first, or addView throws IllegalStateException.
            if(adView.getParent() != null)
                ((ViewGroup)adView.getParent()).removeView(adView);

            adCardView.addView(adView);
        }
        else
        {
            NativeExpressAdViewHolder adHolder = (NativeExpressAdViewHolder ) holder;
            NativeExpressAdView adView = (NativeExpressAdView  ) listProducts.get(position);
            ViewGroup adCardView = (ViewGroup ) adHolder.itemView;
            if(adCardView.getChildCount() > 0)
            {
                adCardView.removeAllViews();
            }

            if(adView.getParent() != null)
                ((ViewGroup)adView.getParent()).removeView(adView);

            adCardView.addView(adView);
        }
    }



    @Override
    public int getItemCount()
    {
        // Counts posts and ads together, since both live in the one list.
        return listProducts.size();
    }


    /**
     * Indices 0, ITEMS_PER_AD, 2 * ITEMS_PER_AD, … are ads, the spacing the fragments build the
     * list with.
     */
    @Override
    public int getItemViewType(int position)
    {
        return (position % FragmentSchedulesWithAds.ITEMS_PER_AD ==  0) ? NATIVE_EXPRESS_AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }


    /**
     * Parses the yyyy/MM/dd HH:mm pattern in the default locale and formats the day in the
     * device's medium date style. It returns null when the text does not parse, and the bind uses
     * that null to blank the date line.
     */
    public String parseDateToLocal(String time, Context mContext)
    {
        // your desired parse pattern when generating date from string
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date date = null;
        try {
            date = sdf.parse(time);

        } catch (ParseException ex) {    }

        if (date == null)
        {
            return null;
        }

        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(mContext);
        String myString = dateFormat.format(date);
        return myString;
    }


    // change date time format
    public String get_time_from_date(String date_time)
    {
        // Keeps only the time part, with the hour written without a leading zero, so 09:05 becomes
        // 9:05. Returns an empty string when the text does not parse.
        String newString="";
        try
        {
            Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(date_time);
            newString = new SimpleDateFormat("H:mm").format(date);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return newString;

    }

    public String get_weekday(String date_string)
    {
        // Stays empty when parsing fails. Otherwise it holds the full weekday name in the default
        // locale.
        String weekDay="";
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        try
        {
            Date date = format.parse(date_string);
            weekDay = dayFormat.format(date);


        } catch (ParseException e)
        {
            e.printStackTrace();
        }


        return weekDay;

    }


    public String parseTimeToLocale(String time,Context context)
    {
        // The input is the H:mm text from get_time_from_date. HH:mm still parses a one-digit hour
        // such as 9:05, because the separator marks where the hour field ends.
        String inputPattern = "HH:mm";
        String outputPattern = "H:mm";
        String formatted_time=null;
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
            // The device's 24-hour setting decides the output. On a 24-hour device 9:05 is
            // returned unchanged; otherwise the time is reformatted with an AM or PM marker.
            if(android.text.format.DateFormat.is24HourFormat(context))
            {
                formatted_time=str;
            }
            else
            {
                // h counts hours 1–12, so 14:30 gives "2:30 PM" and 12:05 gives "12:05 PM".
                String inputTime = "HH:mm";
                String outputTime = "h:mm a";
                SimpleDateFormat inputForm = new SimpleDateFormat(inputTime);
                SimpleDateFormat outputForm = new SimpleDateFormat(outputTime);

                Date date_ = inputForm.parse(str);
                String str_ = outputForm.format(date_);
                formatted_time=str_;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Returns null when the time does not parse, including the empty string that
        // get_time_from_date gives on failure.
        return formatted_time;
    }


}
