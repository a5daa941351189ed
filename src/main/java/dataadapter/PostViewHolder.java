/*
 * Caches the views of one post row so that RecyclerViewAdapter can fill them on each bind without
 * searching the row's view hierarchy again. The constructor runs once for each inflated row, and
 * after that the adapter only reads these public fields.
 */
package dataadapter;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritix.tinis.R;

public class PostViewHolder extends RecyclerView.ViewHolder
{

    /**
     * These fields are public because the adapter sets their text, images and visibility directly.
     * The ones assigned in the constructor keep that reference for the life of the holder.
     */
    public CardView card_view;
    public ImageView iv_image,deleteProduct,editProduct,iv_facebook,iv_twitter,iv_pinterest,
            iv_tumblr,iv_dropbox,iv_linkedin,iv_posted,iv_scheduled,iv_action,iv_insta;
    public TextView tv_caption,tv_datetime,tv_post_id;
    public ViewPager pager;
    public TabLayout tabLayout;


    public PostViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id that the inflated layout lacks. If the id belongs to
        // a view of another type, the cast fails when the holder is built. So these ids must match
        // the row layout that the adapter inflates.
        card_view = (CardView) itemView.findViewById(R.id.card_view);
        tv_caption = (TextView) itemView.findViewById(R.id.tv_caption);
        tv_datetime=(TextView) itemView.findViewById(R.id.tv_datetime);
        tv_post_id=(TextView) itemView.findViewById(R.id.tv_post_id);
        pager=(ViewPager) itemView.findViewById(R.id.pager);
        tabLayout=(TabLayout) itemView.findViewById(R.id.tab_layout);
        iv_facebook=(ImageView) itemView.findViewById(R.id.iv_facebook);
        iv_insta=(ImageView) itemView.findViewById(R.id.iv_instagram);
        iv_twitter=(ImageView) itemView.findViewById(R.id.iv_twitter);
        iv_pinterest=(ImageView) itemView.findViewById(R.id.iv_pinterest);
        iv_tumblr=(ImageView) itemView.findViewById(R.id.iv_tumblr);
        iv_dropbox=(ImageView) itemView.findViewById(R.id.iv_dropbox);
        iv_linkedin=(ImageView) itemView.findViewById(R.id.iv_linkedin);
        iv_action=(ImageView) itemView.findViewById(R.id.iv_action);

    }


}
