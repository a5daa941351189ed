/*
 * Lists the posts stored in SQLite with type "now" and opens PostAnalyticActivity for a tapped
 * post. onCreateView sets up the RecyclerView and calls initview, which loads the rows and
 * switches between the list and an empty-state text. onResume reloads the list when
 * SharedPrefManagerNew reports a finished post whose type contains "now", then clears that flag.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telritix.tinis.MainActivity;
import com.telritix.tinis.PostAnalyticActivity;
import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

import dataadapter.PostAdapter;

import database.SqliteDatabase;

import datamodel.Posts;

import helper.ItemClickSupport;

import java.util.List;

public class FragmentPosts extends Fragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // TODO: Rename and change types of parameters

    private static final String TAG = MainActivity.class.getSimpleName();

    private String mParam1;
    private String mParam2;

    /**
     * The list handed to PostAdapter; each initview replaces it with a new query result.
     */
    List<Posts> allProducts;
    RecyclerView productView;

    FloatingActionButton fb;
    private TextView tv_empty;

    // TODO: Rename and change types and number of parameters
    public static FragmentPosts newInstance(String param1, String param2) {
        FragmentPosts fragment = new FragmentPosts();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until initview finds at least one post.
     */
    PostAdapter mAdapter;
    private SqliteDatabase mDatabase;

    public FragmentPosts() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_posts, container, false);

        // Text view Empty
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);

        // Layout
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.activity_to_do);

        // RecyclerView
        productView = (RecyclerView) view.findViewById(R.id.product_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        productView.setLayoutManager(linearLayoutManager);
        // For performance improvementos
        productView.setHasFixedSize(true);

        // Must follow the binding of the views and the layout manager, since it sets the adapter
        // and the visibility.
        initview();
        initRecyclerClick();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("CHECKFINISH  ", "onResumeCalled: ");

        // onResume runs each time this screen comes back to the front, so the flag decides whether
        // a reload is needed.
        boolean check_posted = SharedPrefManagerNew.getInstance(getActivity()).getPosted();
        Log.i("CHECKFINISH  ", "posted: "+check_posted);

        if (check_posted) {
            String post_type = SharedPrefManagerNew.getInstance(getActivity()).getPostIdentType();
            Log.i("CHECKFINISH  ", "post_type: "+post_type);
            // Only a post type containing "now" reloads; any other type leaves the flag set, so
            // later resumes check it again.
            if (post_type.contains("now")) {

                // call method to refresh view
                productView.getRecycledViewPool().clear();

                if (mAdapter != null){ mAdapter.notifyDataSetChanged();}

                // allProducts is set here, since onCreateView, which calls initview, runs before
                // onResume.
                allProducts.clear();
                initview();

                // Reset only after the reload, so later resumes do not reload again until a new
                // post sets the flag.
                SharedPrefManagerNew.getInstance(getActivity()).setPosted(false);

            }
        }
    }

    private void initview() {

        // Call the SqliteDatabase Constructor, then read the posts
        mDatabase = new SqliteDatabase(getActivity());

        // Get the posts that were published now
        allProducts = mDatabase.get_user_posts("now");

        // Example: zero rows hide the list and show tv_empty; one row shows the list with a new
        // adapter.
        if (allProducts.size() > 0) {

            productView.setVisibility(View.VISIBLE);

            mAdapter = new PostAdapter(getActivity(), allProducts);

            productView.setAdapter(mAdapter);

            Log.d("productlist", allProducts.toString());

            tv_empty.setVisibility(View.GONE);

        } else {

            productView.setVisibility(View.GONE);

            tv_empty.setVisibility(View.VISIBLE);

        }

    }

    //  RECYCLER CLICK
    private void initRecyclerClick() {

        ItemClickSupport.addTo(productView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // The row layout from PostAdapter must hold tv_post_id and tv_datetime; their
                // texts become the "post_id" and "posted_date" extras.
                TextView tv_post_id = (TextView) v.findViewById(R.id.tv_post_id);
                String post_id      = tv_post_id.getText().toString();

                TextView tv_date    = (TextView) v.findViewById(R.id.tv_datetime);
                String date_time    = tv_date.getText().toString();


                Intent i = new Intent(getActivity(), PostAnalyticActivity.class);
                i.putExtra("post_id", post_id);
                i.putExtra("posted_date", date_time);

                startActivity(i);

                Log.i("RECYCLERCLICK", "post_id: "+post_id);

            }
        });

    }

}
