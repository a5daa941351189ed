/*
 * Adapts a list of Account objects to RecyclerView rows. onCreateViewHolder inflates a row, and
 * its holder looks up the four views once. onBindViewHolder copies one account's fields into those
 * views and passes the picture URL to load_image. load_image is static and package-visible, so
 * AccountAdapterConnectedAccounts shows pictures with the same placeholder and sizing rules. The
 * constructor keeps the caller's list itself, so rows change only when the caller edits that list
 * and notifies the adapter.
 */
package dataadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telritix.tinis.R;

import datamodel.Account;

import java.util.List;

/**
 * One row per connected account (profile, page, company, board, blog) in the account screens: its
 * picture, name and category, and its database id in a hidden view that the row click reads.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {

    /**
     * Used only to start the Picasso loads in load_image.
     */
    private Context context;
    /**
     * Positions index straight into this list, and getItemCount reports its size.
     */
    private List<Account> listAccounts;

    public AccountAdapter(Context context, List<Account> listAccounts) {
        this.context = context;
        this.listAccounts = listAccounts;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row gets the parent's layout
        // params while RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_list_layout, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        Account account = listAccounts.get(position);
        holder.tv_account_name.setText(account.getAccount_name());
        holder.tv_account_type.setText(account.getAccount_category());
        // String.valueOf is needed because setText(int) would treat the id as a string resource;
        // an id of 7 becomes the text "7".
        holder.tv_database_id.setText(String.valueOf(account.getId()));
        load_image(context, account.getImage_url(), holder.iv_profile);
    }

    @Override
    public int getItemCount() {
        return listAccounts.size();
    }

    /** Accounts without a picture (none stored, or an empty URL) show the placeholder. */
    static void load_image(Context context, String image_url, ImageView iv_profile) {
        if (image_url == null || image_url.isEmpty()) {
            iv_profile.setImageResource(R.drawable.ic_account_placeholder);
        } else {
            // Picasso loads in the background and shows the placeholder meanwhile. centerCrop
            // fills the 96x96 pixel square: a 200x100 picture scales to 192x96 and its sides are
            // cut to 96x96.
            Picasso.with(context)
                    .load(image_url)
                    .placeholder(R.drawable.ic_account_placeholder)
                    .resize(96, 96)
                    .centerCrop()
                    .into(iv_profile);
        }
    }

    /**
     * Holds the looked-up views so a rebind doesn't search the row again.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_profile;
        public TextView tv_account_name;
        public TextView tv_account_type;
        public TextView tv_database_id;

        public AccountViewHolder(View itemView) {
            super(itemView);
            iv_profile = (ImageView) itemView.findViewById(R.id.iv_profile);
            tv_account_name = (TextView) itemView.findViewById(R.id.tv_account_name);
            tv_account_type = (TextView) itemView.findViewById(R.id.tv_account_type);
            tv_database_id = (TextView) itemView.findViewById(R.id.tv_database_id);
        }
    }
}
