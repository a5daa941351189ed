/*
 * Holds the views of one Facebook page row, looked up once by id when the holder is built, so
 * FacebookPageAdapter can fill them on each bind without searching the layout again. Each field is
 * null if the inflated layout has no view with the matching id.
 */
package dataadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritix.tinis.R;

public class FacebookPageViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_page_name ;
    public TextView tv_page_category ;
    public TextView tv_page_id ;
    public TextView tv_access_token ;
    public ImageView iv_image ;
    public FacebookPageViewHolder(View itemView) {
        super(itemView);
        tv_page_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_page_category = (TextView) itemView.findViewById(R.id.tv_page_category);
        tv_page_id = (TextView) itemView.findViewById(R.id.tv_page_id);
        tv_access_token = (TextView) itemView.findViewById(R.id.tv_access_token);
        tv_page_category = (TextView) itemView.findViewById(R.id.tv_page_category);
        iv_image = (ImageView) itemView.findViewById(R.id.iv_profile);

    }
}
