/*
 * Binds Account objects to connected_account_list_layout rows in the same pattern as
 * AccountAdapter, with one more hidden view for the server id. onCreateViewHolder inflates a row,
 * and the holder finds its five views once. onBindViewHolder fills the name, the network text and
 * both ids, then delegates the picture to AccountAdapter.load_image. A missing picture therefore
 * gets the same placeholder as in the other account lists. The list passed to the constructor is
 * used as is, so changes to it show only after the caller notifies the adapter.
 */
package dataadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritix.tinis.R;

import datamodel.Account;

import java.util.List;

/**
 * The settings screen's list of connected profiles, one row per account: picture, name and network
 * (lower case), plus the account's server id and database id in hidden views that the row click
 * reads to remove the account.
 */
public class AccountAdapterConnectedAccounts extends RecyclerView.Adapter<AccountAdapterConnectedAccounts.ConnectedAccountViewHolder> {

    private Context context;
    private List<Account> listAccounts;

    public AccountAdapterConnectedAccounts(Context context, List<Account> listAccounts) {
        this.context = context;
        this.listAccounts = listAccounts;
    }

    @Override
    public ConnectedAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.connected_account_list_layout, parent, false);
        return new ConnectedAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConnectedAccountViewHolder holder, int position) {
        Account account = listAccounts.get(position);
        holder.tv_account_name.setText(account.getAccount_name());
        // Uses the default locale's lower-casing, so "Facebook" shows as "facebook". The network
        // value must be non-null or this throws.
        holder.tv_social_network.setText(account.getSocial_network().toLowerCase());
        holder.tv_server_id.setText(account.getServer_id());
        // Written as text because setText(int) would look the number up as a resource; a row with
        // id 12 holds "12".
        holder.tv_database_id.setText(String.valueOf(account.getId()));
        // Goes through the shared helper, so a null or empty URL sets the placeholder directly
        // instead of calling Picasso.
        AccountAdapter.load_image(context, account.getImage_url(), holder.iv_profile);
    }

    @Override
    public int getItemCount() {
        return listAccounts.size();
    }

    public static class ConnectedAccountViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_profile;
        public TextView tv_account_name;
        public TextView tv_social_network;
        public TextView tv_server_id;
        public TextView tv_database_id;

        public ConnectedAccountViewHolder(View itemView) {
            super(itemView);
            iv_profile = (ImageView) itemView.findViewById(R.id.iv_profile);
            tv_account_name = (TextView) itemView.findViewById(R.id.tv_account_name);
            tv_social_network = (TextView) itemView.findViewById(R.id.tv_social_network);
            tv_server_id = (TextView) itemView.findViewById(R.id.tv_server_id);
            tv_database_id = (TextView) itemView.findViewById(R.id.tv_database_id);
        }
    }
}
