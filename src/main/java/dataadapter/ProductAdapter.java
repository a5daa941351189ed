/*
 * Fills a list of saved products, one row for each Product, in the order of the given list.
 * onCreateViewHolder inflates a row and records the display size. onBindViewHolder then uses that
 * size to size the row image, and sets the visibility of each view from the product's image path,
 * caption, date text and per-network yes flags. The list is held by reference, so the caller must
 * notify the adapter after changing it.
 */
package dataadapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telritix.tinis.R;
import com.squareup.picasso.Picasso;

import database.SqliteDatabase;

import datamodel.Product;

import java.io.File;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

    private Context context;
    private List<Product> listProducts;
    private SqliteDatabase mDatabase;
    /**
     * Set in onCreateViewHolder, which RecyclerView calls before it binds that holder, so
     * onBindViewHolder reads values that are already recorded.
     */
    private int screenHeight,screenWidth;

    public ProductAdapter(Context context, List<Product> listProducts) {
        this.context = context;
        this.listProducts = listProducts;
        mDatabase = new SqliteDatabase(context);
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.posted_list_layout, parent, false);
        // Reads the size of the whole display in pixels, for example 1080 by 1920, so the bound
        // image is sized to the screen rather than to the parent.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product singleProduct = listProducts.get(position);
       // getPath1 and the other getters read below must not return null, because equalsIgnoreCase
       // is called on each result.
       String path1=singleProduct.getPath1();
        // Each branch sets visibility both ways because RecyclerView reuses holders. A view left
        // visible for an earlier product would otherwise show stale content.
        if(path1.equalsIgnoreCase(""))
        {
            holder.iv_image.setVisibility(View.GONE);
            // Clearing the drawable drops the bitmap that a reused holder may still carry from its
            // last product.
            holder.iv_image.setImageDrawable(null);
        }
        else
        {
            File f = new File(path1);
            if(f.exists())
            {
                holder.iv_image.setVisibility(View.VISIBLE);
                // The box is the screen width by a third of the screen height, for example 1080 by
                // 640 on a 1080 by 1920 display. Picasso decodes to that same size, and centerCrop
                // fills the box without distorting the image.
                holder.iv_image.getLayoutParams().width=screenWidth;
                holder.iv_image.getLayoutParams().height=screenHeight/3;
                Picasso.with(context).load(f).resize(screenWidth,screenHeight/3).centerCrop().into(holder.iv_image);
            }
            else
            {
                // A file that is gone is shown as no image, as an empty path is.
                holder.iv_image.setVisibility(View.GONE);
                holder.iv_image.setImageDrawable(null);
            }
        }

        String caption=singleProduct.getCaption();
        if(caption.equalsIgnoreCase(""))
        {
            holder.tv_caption.setVisibility(View.GONE);
        }
        else
        {
            holder.tv_caption.setVisibility(View.VISIBLE);
            holder.tv_caption.setText(caption);
        }
        holder.tv_datetime.setText(singleProduct.getDatetime());

        // A network icon shows only when its flag is yes, in any letter case. Any other value,
        // including an empty one, hides the icon.
        if(singleProduct.getFacebook().equalsIgnoreCase("yes"))
        {
            holder.iv_facebook.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_facebook.setVisibility(View.GONE);
        }

        if(singleProduct.getTwitter().equalsIgnoreCase("yes"))
        {
            holder.iv_twitter.setVisibility(View.VISIBLE);

        }
        else
        {
            holder.iv_twitter.setVisibility(View.GONE);
        }
        if(singleProduct.getPinterest().equalsIgnoreCase("yes"))
        {
            holder.iv_pinterest.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_pinterest.setVisibility(View.GONE);
        }

        if(singleProduct.getTumblr().equalsIgnoreCase("yes"))
        {
            holder.iv_tumblr.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_tumblr.setVisibility(View.GONE);
        }
        if(singleProduct.getDropbox().equalsIgnoreCase("yes"))
        {
            holder.iv_dropbox.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_dropbox.setVisibility(View.GONE);
        }

        if(singleProduct.getLinkedin().equalsIgnoreCase("yes"))
        {
            holder.iv_linkedin.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iv_linkedin.setVisibility(View.GONE);
        }
        // Exactly one of the scheduled and posted icons is shown in each row.
        if(singleProduct.getScheduled().equalsIgnoreCase("yes"))
        {
            holder.iv_scheduled.setVisibility(View.VISIBLE);
            holder.iv_posted.setVisibility(View.GONE);
        }
        else
        {
            holder.iv_posted.setVisibility(View.VISIBLE);
            holder.iv_scheduled.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // Counts every product in the list, with no extra header or footer rows.
        return listProducts.size();
    }
}
