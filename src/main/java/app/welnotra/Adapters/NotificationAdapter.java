/*
 * Lists the attachment names of one notification as tappable rows. The constructor splits the
 * comma-separated linkname once, and the resulting array drives both the row count and each row's
 * text. A tap passes the tapped view and its position in that array to the listener.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.NotificationsModel;
import app.welnotra.R;
import app.welnotra.Utils.RecyclerViewClickListener;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    public NotificationsModel.Notification notification;
    RecyclerViewClickListener itemListener;
    String[] names;
    private Context context;

    public NotificationAdapter(NotificationsModel.Notification notification, Context context, RecyclerViewClickListener itemListener) {
        this.notification = notification;
        this.context = context;
        this.itemListener = itemListener;
        // String.split drops trailing empty parts, so "a,b," gives two names, while an empty
        // linkname still gives one empty name and one row. Spaces after commas stay in the names.
        names = notification.linkname.split(",");
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_files_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {

        holder.tvName.setText(names[position] + "");
    }


    @Override
    public int getItemCount() {
        return names.length;
    }

    public class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView tvName;

        public NotificationHolder(View itemView) {
            super(itemView);

            tvName = (CustomTextView) itemView.findViewById(R.id.tv_notification_files_item);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            itemListener.recyclerViewListClicked(v, this.getAdapterPosition());
        }

    }
}
