/*
 * Binds Account objects to the compact shareable_account_list_layout rows. Each row shows the
 * name, the network exactly as stored (not lower-cased), and a picture. onCreateViewHolder
 * inflates a row, and the holder caches its three views. onBindViewHolder does its own Picasso
 * load instead of using AccountAdapter.load_image, so only accounts with a non-empty URL start a
 * request. The caller's list is kept by reference and sized by getItemCount.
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
 * The accounts a post goes to, one small entry each (picture, name and network), for the
 * horizontal lists of EditPost and PostAnalyticActivity.
 */
public class AccountAdapterShareableFBAccounts extends RecyclerView.Adapter<AccountAdapterShareableFBAccounts.AccountViewHolder> {

    private Context context;
    private List<Account> listAccounts;

    public AccountAdapterShareableFBAccounts(Context context, List<Account> listAccounts) {
        this.context = context;
        this.listAccounts = listAccounts;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shareable_account_list_layout, parent, false);
        return new AccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        Account account = listAccounts.get(position);
        holder.tv_name.setText(account.getAccount_name());
        holder.tv_social_network.setText(account.getSocial_network());

        // Accounts stored without a picture keep the placeholder.
        if (account.getImage_url() != null && !account.getImage_url().isEmpty()) {
            // Same sizing as the other account lists: a 96x96 pixel square, centre-cropped. The
            // placeholder stays while the picture loads.
            Picasso.with(context)
                    .load(account.getImage_url())
                    .placeholder(R.drawable.ic_account_placeholder)
                    .resize(96, 96)
                    .centerCrop()
                    .into(holder.iv_profile);
        }
    }

    @Override
    public int getItemCount() {
        return listAccounts.size();
    }

    /**
     * Package-private holder with the same view lookups as the other adapters, limited to name,
     * network and picture.
     */
    static class AccountViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_profile;
        TextView tv_name;
        TextView tv_social_network;

        AccountViewHolder(View itemView) {
            super(itemView);
            iv_profile = (ImageView) itemView.findViewById(R.id.iv_profile);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_social_network = (TextView) itemView.findViewById(R.id.tv_social_network);
        }
    }
}
