/*
 * Shows the user's scheduled posts from the local SQLite database in a RecyclerView, with native
 * express ad views mixed into the same list every ITEMS_PER_AD positions. Both onCreateView and
 * onResume call initview, which reloads the posts, inserts the ads, attaches the click handler and
 * switches the empty-state text. Tapping a row saves that row's post id, time text and scroll
 * position in fields. The edit/delete dialog then reads those fields to open the editor, or to
 * delete the post, cancel its alarm and rebuild the list.
 */
package fragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.telritix.tinis.EditPost;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import database.SqliteDatabase;

import helper.ItemClickSupport;

import java.util.List;

import recyclerads.RecyclerViewAdapter;

import scheduling.AlarmReceiverFINAL;

public class FragmentSchedulesWithAds extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two string parameters and onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds both post objects from the database and NativeExpressAdView instances, and is handed
     * straight to RecyclerViewAdapter.
     */
    List<Object> allProducts;
    private SqliteDatabase mDatabase;
    Dialog dialog_edit_post;

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/1072772517";
    /**
     * Spacing of ad slots in allProducts; setUpAndLoadNativeExpressAds casts exactly these indices
     * back to NativeExpressAdView, so both loops must use the same step.
     */
    public static final int ITEMS_PER_AD = 8;

    /**
     * Written by the row click handler and read by the dialog; 0 means no row has been picked yet,
     * and delete is skipped in that case.
     */
    int post_id = 0;
    private TextView tv_empty;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter adapter;
    String string_time;
    int mPosition = 0;
    LinearLayoutManager linearLayoutManager;

    private String mParam1;
    private String mParam2;

    public FragmentSchedulesWithAds() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentSchedulesWithAds.
     */
    public static FragmentSchedulesWithAds newInstance(String param1, String param2) {
        FragmentSchedulesWithAds fragment = new FragmentSchedulesWithAds();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here are the ones onCreate reads, and the framework restores them when it
        // recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false lets the fragment manager attach the view to the container instead of the
        // inflater.
        View view = inflater.inflate(R.layout.fragment_schedules, container, false);

        tv_empty = (TextView) view.findViewById(R.id.tv_empty);

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.activity_to_do);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.product_list);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // initview must run before the adapter is built, because it replaces allProducts with a
        // fresh list.
        initview();

        adapter = new RecyclerViewAdapter(getActivity(), allProducts);

        mRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("CHECKFINISH  ", "onResumeCalled: ");

        // A stored flag that another screen sets after a post is made; only a post whose type
        // contains "schedule" rebuilds this list.
        boolean check_posted = SharedPrefManagerNew.getInstance(getActivity()).getPosted();
        Log.i("CHECKFINISH  ", "posted: " + check_posted);

        if(check_posted) {

            String post_type = SharedPrefManagerNew.getInstance(getActivity()).getPostIdentType();
            Log.i("CHECKFINISH  ", "post_type: " + post_type);

            if (post_type.contains("schedule")) {

                // Drops cached item views so none from the old list, ad views included, are reused
                // by the new adapter.
                mRecyclerView.getRecycledViewPool().clear();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                allProducts.clear();
                initview();

                adapter = new RecyclerViewAdapter(getActivity(), allProducts);

                mRecyclerView.setAdapter(adapter);

                // Clearing the flag stops the next resume from rebuilding the list again for the
                // same post.
                SharedPrefManagerNew.getInstance(getActivity()).setPosted(false);
            }
        }

    }

    private void initview(){

        mDatabase = new SqliteDatabase(getActivity());

        // Replaces the list reference on every call, so any adapter built earlier still holds the
        // old list.
        allProducts = mDatabase.get_user_posts_ads("schedule");

        // Ads and the click listener are only added when at least one post exists; an empty result
        // shows the empty-state text and no ads.
        if(allProducts.size() > 0){

            initview_ads();

            initRecyclerClick();

            tv_empty.setVisibility(View.GONE);

        } else {
            tv_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With 10 posts the loop inserts at 0 (size 11), then at 8 (size 12), and stops at 16, so ads
     * sit at positions 0 and 8. With 7 posts the ads land at 0 and 8, the second one appended at
     * the end.
     */
    private void initview_ads(){

        // Insert an ad view every ITEMS_PER_AD positions
        for (int i = 0; i <= allProducts.size(); i += ITEMS_PER_AD) {
            final NativeExpressAdView adView = new NativeExpressAdView(getActivity());
            adView.setAdUnitId(AD_UNIT_ID);
            allProducts.add(i, adView);
        }

        setUpAndLoadNativeExpressAds();
    }

    private void setUpAndLoadNativeExpressAds() {

        // Posting to the RecyclerView defers the work until after layout, so getWidth returns the
        // real width rather than 0.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {

                final float density = getResources().getDisplayMetrics().density;

                final float height =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
                                getResources().getDisplayMetrics());

                for (int i = 0; i <= allProducts.size(); i += ITEMS_PER_AD) {
                    final NativeExpressAdView adView = (NativeExpressAdView) allProducts.get(i);

                    // Only ads with no size yet are sized and sent a request; setAdSize may be
                    // called only once per view.
                    if (adView.getAdSize() == null) {
                        // Width is converted from pixels to dp by dividing by density, for example
                        // 1080 px at density 3 gives 360, and the height is the 150 dp figure from
                        // applyDimension.
                        AdSize adSize = new AdSize((int) (mRecyclerView.getWidth() / density), (int) height);
                        adView.setAdSize(adSize);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    }
                }
            }
        });
    }

    private void showEditOption(){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        pictureDialog.setTitle(getResources().getString(R.string.select_option));

        String[] pictureDialogItems = {getResources().getString(R.string.edit), getResources().getString(R.string.delete_post)
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:

                                // The post id and time come from the fields set by the row click
                                // that opened this dialog.
                                Intent open_edit_activity = new Intent(getActivity(), EditPost.class);
                                open_edit_activity.putExtra("post_id", post_id);
                                open_edit_activity.putExtra("time", string_time);
                                startActivity(open_edit_activity);
                                break;

                            case 1:

                                final SqliteDatabase mDatabase = new SqliteDatabase(getActivity());

                                if (post_id != 0) {
                                    mDatabase.deleteScheduledPost(post_id);

                                    Intent alarmIntent = new Intent(getActivity(), AlarmReceiverFINAL.class);
                                    // AlarmManager.cancel removes an alarm whose PendingIntent
                                    // matches this one, the same receiver with post_id as the
                                    // request code, so the alarm for this post stops firing.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), post_id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                    alarmManager.cancel(pendingIntent);

                                    allProducts.clear();
                                    // The list is reloaded, and initview then reloads it again and
                                    // adds ads, so the new adapter receives the list that contains
                                    // ads.
                                    allProducts = mDatabase.get_user_posts_ads("schedule");

                                    initview();

                                    adapter = new RecyclerViewAdapter(getActivity(), allProducts);
                                    mRecyclerView.setAdapter(adapter);

                                    // Returns the user to roughly where they were, using the last
                                    // visible position recorded when the row was tapped.
                                    mRecyclerView.scrollToPosition(mPosition);

                                }
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    private void initRecyclerClick(){

        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {

                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        // The dialog appears first, but a choice can only be made after this
                        // handler returns, so post_id, mPosition and string_time are already set
                        // when onClick reads them.
                        showEditOption();

                        TextView tv_post_id = (TextView) v.findViewById(R.id.tv_post_id);
                        String post_id_string = tv_post_id.getText().toString();

                        // Integer.valueOf throws NumberFormatException if the row's id text is not
                        // a plain integer.
                        post_id = Integer.valueOf(post_id_string);

                        // Records the last visible position, not the tapped one, for
                        // scrollToPosition after a delete.
                        mPosition = linearLayoutManager.findLastVisibleItemPosition();

                        TextView tv_time = (TextView) v.findViewById(R.id.tv_datetime);
                        string_time = tv_time.getText().toString();

                    }
                }
        );
    }

}
