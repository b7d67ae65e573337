/*
 * Lists subscribers by phone number, one row each, with a delete image on every row. RecyclerView
 * inflates the row and builds the holder, which finds both views and sets a click handler on the
 * delete image only, so the row itself has no tap handler. onBindViewHolder then writes the phone
 * of the follower at that position. A delete tap reports just the row position to the listener,
 * which resolves the follower from the public followers list.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.welnotra.Models.SubscribersModel;
import app.welnotra.R;
import app.welnotra.Utils.RecyclerViewClickListener;

import java.util.List;

public class SubscribersAdapter extends RecyclerView.Adapter<SubscribersAdapter.SubscribersHolder> {
    RecyclerViewClickListener itemListener;
    /**
     * Public and read on each bind and count, so a caller that removes a follower must notify the
     * adapter for the rows to match.
     */
    public List<SubscribersModel.Follower> followers;
    int row_index = -1;
    private Context context;


    public SubscribersAdapter(List<SubscribersModel.Follower> followers, Context context, RecyclerViewClickListener itemListener) {
        this.followers = followers;
        this.itemListener = itemListener;
        this.context = context;
    }


    @Override
    public SubscribersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscribers_mangment_item, parent, false);
        return new SubscribersHolder(view);
    }


    @Override
    public void onBindViewHolder(SubscribersHolder holder, int position) {
        SubscribersModel.Follower follower = followers.get(position);

        // An empty phone shows no number, not a recycled holder's earlier one. A null phone throws
        // here.
        if (!follower.phone.equals("")) {
            holder.tvName.setText(follower.phone);
        } else {
            holder.tvName.setText("");
        }

    }


    @Override
    public int getItemCount() {
        return followers.size();
    }


    public class SubscribersHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tvName;
        ImageView ivItem;

        public SubscribersHolder(View itemView) {
            super(itemView);

            ivItem = itemView.findViewById(R.id.image_subscribers_mangment_item_delete);
            tvName = itemView.findViewById(R.id.tv_subscribers_mangment_item_phone);

            ivItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view passed on is the delete image, not the whole row, and the position
                    // may be NO_POSITION while the row is leaving the list.
                    itemListener.recyclerViewListClicked(view, getAdapterPosition());
                }
            });

        }
    }
}
