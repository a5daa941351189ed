/*
 * Lists the posts stored with type "schedule" in a RecyclerView through PostAdapter. onCreateView
 * sets up the list, and initview loads it from SqliteDatabase. initRecyclerClick registers the row
 * click, which reads the post id and time from the row's views into fields, remembers the scroll
 * position and opens the option dialog. The dialog's edit and delete actions read those fields, so
 * they assume a row was clicked first. onResume reloads once after the shared preferences flag a
 * scheduled post, then clears the flag.
 */
package fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telritix.tinis.EditPost;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import dataadapter.PostAdapter;

import database.SqliteDatabase;

import datamodel.Posts;

import helper.ItemClickSupport;

import java.util.List;

import scheduling.AlarmReceiverFINAL;

/**
 * The paid plan's scheduled list: FragmentSchedulesWithAds without the ads. Tapping a row offers
 * to edit the post (EditPost) or to delete it with its alarm.
 */
public class FragmentSchedules extends Fragment {

    /**
     * Replaced by a fresh query on every initview call.
     */
    List<Posts> allProducts;
    RecyclerView mRecyclerView;
    LinearLayoutManager linearLayoutManager;
    private TextView tv_empty;
    /**
     * Shared with the dialog: set from the clicked row, then used for EditPost, the database
     * delete and the alarm's request code.
     */
    int post_id = 0;
    String string_time;
    /**
     * The last visible row at click time, scrolled back to after a delete rebuilds the list.
     */
    int mPosition = 0;

    public FragmentSchedules() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedules, container, false);

        tv_empty = (TextView) view.findViewById(R.id.tv_empty);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.product_list);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // initview needs mRecyclerView and tv_empty, so it runs after their lookups. The click
        // listener attaches to rows as they appear.
        initview();
        initRecyclerClick();

        return view;
    }

    /**
     * Reloads once after a post was scheduled or edited, as FragmentSchedulesWithAds does.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (SharedPrefManagerNew.getInstance(getActivity()).getPosted()) {
            if (SharedPrefManagerNew.getInstance(getActivity()).getPostIdentType().contains("schedule")) {
                // Drops row views cached for the previous adapter before initview installs a new
                // one.
                mRecyclerView.getRecycledViewPool().clear();
                initview();
                // Cleared after the reload, so later resumes don't reload again until another post
                // sets the flag.
                SharedPrefManagerNew.getInstance(getActivity()).setPosted(false);
            }
        }
    }

    private void initview() {
        SqliteDatabase mDatabase = new SqliteDatabase(getActivity());
        allProducts = mDatabase.get_user_posts("schedule");

        // A new adapter each time, instead of notifying the old one, resets the list; hence the
        // scroll restore after a delete.
        mRecyclerView.setAdapter(new PostAdapter(getActivity(), allProducts));
        // With zero posts the empty text shows; with one or more it is hidden.
        tv_empty.setVisibility(allProducts.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void showEditOption() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getActivity());
        pictureDialog.setTitle(getResources().getString(R.string.select_option));

        // The array order fixes the switch cases below: index 0 edits, index 1 deletes.
        String[] pictureDialogItems = {getResources().getString(R.string.edit), getResources().getString(R.string.delete_post)};
        pictureDialog.setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent open_edit_activity = new Intent(getActivity(), EditPost.class);
                        open_edit_activity.putExtra("post_id", post_id);
                        // EditPost gets the time exactly as the row displays it, not a parsed
                        // timestamp.
                        open_edit_activity.putExtra("time", string_time);
                        startActivity(open_edit_activity);
                        break;

                    case 1:
                        // The database row is removed first, so the reload below no longer lists
                        // it.
                        new SqliteDatabase(getActivity()).deleteScheduledPost(post_id);

                        // Same receiver intent and request code as the armed alarm, so it matches.
                        Intent alarmIntent = new Intent(getActivity(), AlarmReceiverFINAL.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), post_id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
                        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);

                        // Reloads from the database, then scrolls to the position remembered at
                        // click time.
                        initview();
                        mRecyclerView.scrollToPosition(mPosition);
                        break;
                }
            }
        });
        pictureDialog.show();
    }

    private void initRecyclerClick() {
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                TextView tv_post_id = (TextView) v.findViewById(R.id.tv_post_id);
                // The hidden id text must be digits: "15" parses to 15, and anything else throws
                // NumberFormatException.
                post_id = Integer.valueOf(tv_post_id.getText().toString());

                // Stores the last visible row rather than the clicked one, so the view stays near
                // where the user was.
                mPosition = linearLayoutManager.findLastVisibleItemPosition();

                TextView tv_time = (TextView) v.findViewById(R.id.tv_datetime);
                string_time = tv_time.getText().toString();

                showEditOption();
            }
        });
    }
}
