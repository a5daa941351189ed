/*
 * Builds each page on demand as a plain ImageView that fills the pager. instantiateItem adds the
 * view to the container and returns that same view as the page's key. destroyItem removes it
 * again, and isViewFromObject matches key and view by identity. Images come from local file paths
 * through Picasso.
 */
package dataadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through a post's images, one image file path per page. A null list gives no pages.
 */
public class SlidingPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> image_paths;

    public SlidingPagerAdapter(Context context, ArrayList<String> image_paths) {
        this.context = context;
        this.image_paths = image_paths;
    }

    @Override
    public int getCount() {
        // Guard for the null list, which would otherwise throw on size().
        if (image_paths == null) {
            return 0;
        }
        return image_paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Layout params are set before loading, so fit() can use the page's full size once it is
        // measured.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loaded as a File, so each entry must be a local path rather than a URL.
        Picasso.with(context).load(new File(image_paths.get(position))).fit().centerCrop().into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity match works because the key returned by instantiateItem is the view itself.
        return view == object;
    }
}
