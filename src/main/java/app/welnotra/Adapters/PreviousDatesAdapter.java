/*
 * Lists earlier meeting requests; each row shows a request label with the department, the date,
 * and an answered or waiting icon. Each bind reads one GetOldMeeting from the caller's list,
 * builds the label from a string resource, and sets the status icon and background from the reply
 * field. Taps go to the listener given to the constructor, with the tapped view and its adapter
 * position, which indexes oldMeetings.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.PreviousDatesModel;
import app.welnotra.R;
import app.welnotra.Utils.RecyclerViewClickListener;

import java.util.List;

public class PreviousDatesAdapter extends RecyclerView.Adapter<PreviousDatesAdapter.PreviousDatesHolder> {

    /**
     * Package-private and held by reference, so the adapter reads the caller's list on every count
     * and bind.
     */
    List<PreviousDatesModel.GetOldMeeting> oldMeetings;
    RecyclerViewClickListener itemListener;
    private Context context;

    public PreviousDatesAdapter(List<PreviousDatesModel.GetOldMeeting> oldMeetings, Context context, RecyclerViewClickListener itemListener) {
        this.oldMeetings = oldMeetings;
        this.itemListener = itemListener;
        this.context = context;
    }

    @Override
    public PreviousDatesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviousDatesHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pervious_dates_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PreviousDatesHolder holder, int position) {

        PreviousDatesModel.GetOldMeeting oldMeeting = oldMeetings.get(position);
        // The name row joins a string resource with the department in brackets, for example
        // "Meeting request (Math)"; a null department shows as "null".
        holder.tvName.setText(context.getResources().getString(R.string.order_date) + " (" + oldMeeting.department + ")");
        // Concatenation with "" shows a null date as "null".
        holder.tvDate.setText(oldMeeting.date + "");

        // Null and empty replies both count as unanswered and show the circle. Only answered rows
        // get the highlighted background; a recycled row drops an earlier one.
        holder.ll.setBackground(null);
        if (oldMeeting.reply != null) {
            if (oldMeeting.reply.isEmpty()) {
                holder.ivStatus.setImageResource(R.drawable.circle_shape);
            } else {
                holder.ivStatus.setImageResource(R.mipmap.ic_seen);
                holder.ll.setBackground(context.getResources().getDrawable(R.drawable.rounded_primary));
            }
        } else {
            holder.ivStatus.setImageResource(R.drawable.circle_shape);
        }
    }


    @Override
    public int getItemCount() {
        return oldMeetings.size();
    }

    public class PreviousDatesHolder extends RecyclerView.ViewHolder {

        CustomTextView tvName, tvDate;
        ImageView ivStatus;
        LinearLayout ll;

        public PreviousDatesHolder(View itemView) {
            super(itemView);

            // ll is the row container whose background marks an answered request; ivStatus holds
            // the circle or seen icon.
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            ivStatus = (ImageView) itemView.findViewById(R.id.image_pervious_dates);
            tvName = (CustomTextView) itemView.findViewById(R.id.tv_pervious_dates);
            tvDate = (CustomTextView) itemView.findViewById(R.id.tv_pervious_dates_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION (-1) while the item's position is
                    // unsettled, such as right after removal, and the listener then receives -1.
                    itemListener.recyclerViewListClicked(v, getAdapterPosition());
                }
            });
        }
    }
}
