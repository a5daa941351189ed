/*
 * Caches the views of one product row inflated by ProductAdapter, so binding only sets text,
 * images and visibility on these fields.
 */
package dataadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritix.tinis.R;

public class ProductViewHolder extends RecyclerView.ViewHolder
{

    public ImageView iv_image,deleteProduct,editProduct,iv_facebook,iv_twitter,iv_pinterest,iv_tumblr,iv_dropbox,iv_linkedin,iv_posted,iv_scheduled;
    public TextView tv_caption,tv_datetime,tv_check_post_type;

    public ProductViewHolder(View itemView) {
        super(itemView);
        // Each id must exist in the layout that ProductAdapter inflates and must name a view of
        // the cast type. findViewById returns null for a missing id, and a wrong type fails the
        // cast when the holder is built.
        iv_image=(ImageView) itemView.findViewById(R.id.iv_image_);
        tv_caption = (TextView) itemView.findViewById(R.id.tv_caption);
        tv_datetime=(TextView) itemView.findViewById(R.id.tv_datetime);
        tv_check_post_type=(TextView) itemView.findViewById(R.id.tv_check_post_type);

        iv_facebook=(ImageView) itemView.findViewById(R.id.iv_facebook);
        iv_twitter=(ImageView) itemView.findViewById(R.id.iv_twitter);
        iv_pinterest=(ImageView) itemView.findViewById(R.id.iv_pinterest);
        iv_tumblr=(ImageView) itemView.findViewById(R.id.iv_tumblr);
        iv_dropbox=(ImageView) itemView.findViewById(R.id.iv_dropbox);
        iv_linkedin=(ImageView) itemView.findViewById(R.id.iv_linkedin);
        // ProductAdapter shows exactly one of these two icons in each row, depending on the
        // product's scheduled flag.
        iv_posted=(ImageView) itemView.findViewById(R.id.iv_posted);
        iv_scheduled=(ImageView) itemView.findViewById(R.id.iv_scheduled);

    }


}
