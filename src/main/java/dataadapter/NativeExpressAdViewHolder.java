/*
 * Plain holder for the container that onBindViewHolder fills with an ad view at bind time.
 */
package dataadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
    public NativeExpressAdViewHolder(View itemView) {
        super(itemView);
    }
}
