/*
 * Binds a list of FacebookPages to RecyclerView rows, one row per element. onCreateViewHolder
 * inflates the page row layout into a FacebookPageViewHolder. onBindViewHolder copies the page's
 * name, category, page id and access token into its text views, then has Picasso load the page
 * image. The list is held by reference, so getItemCount and each bind see its current contents.
 */
package dataadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telritix.tinis.R;
import com.squareup.picasso.Picasso;

import database.SqliteDatabase;

import datamodel.FacebookPages;

import java.util.List;

public class FacebookPageAdapter extends RecyclerView.Adapter<FacebookPageViewHolder> {

    private Context context;
    private int screenHeight;

    private int screenWidth;
    private SqliteDatabase mDatabase;
    private List<FacebookPages> listProducts;

    public FacebookPageAdapter(Context context, List<FacebookPages> listProducts) {
        this.context = context;
        this.listProducts = listProducts;
    }

    @Override
    public FacebookPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.facebook_pages_list_layout, parent, false);
        return new FacebookPageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FacebookPageViewHolder holder, int position) {
        FacebookPages singleProduct = listProducts.get(position);
        holder.tv_page_name.setText(singleProduct.getName());
        holder.tv_page_category.setText(singleProduct.getPage_category());
        holder.tv_page_id.setText(singleProduct.getPage_id());
        holder.tv_access_token.setText(singleProduct.getAccess_token());

        // Picasso loads the image asynchronously and scales it to 96x96 pixels, cropping the
        // centre to fill the square, before setting it on the row's ImageView.
        Picasso.with(context)
                .load(singleProduct.getImage_url())
                .resize(96, 96)
                .centerCrop()
                .into(holder.iv_image);


    }

    @Override
    public int getItemCount() {
        return listProducts.size();
    }
}
