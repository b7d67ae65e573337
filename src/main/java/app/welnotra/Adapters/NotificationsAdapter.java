/*
 * Lists notifications with date, text, a type icon and a read-state icon, and reports taps through
 * the listener given to the constructor. Each bind sets the row background by language first and
 * may then clear it, so the read state has the last say. The type icon depends on whether the
 * notification has attachment names, and the state icon depends on the state string.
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
import app.welnotra.Models.NotificationsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.RecyclerViewClickListener;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationsHolder> {

    public List<NotificationsModel.Notification> notifications;
    RecyclerViewClickListener itemListener;
    private Context context;

    public NotificationsAdapter(List<NotificationsModel.Notification> notifications, Context context, RecyclerViewClickListener itemListener) {
        this.notifications = notifications;
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public NotificationsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_item, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationsHolder holder, int position) {

        NotificationsModel.Notification notification = notifications.get(position);
        holder.tvDate.setText(notification.date + "");
        holder.tvDetails.setText(notification.text + "");

        // Arabic rounds the background on the left and other languages on the right. Both branches
        // run on every bind, so a recycled row that was made transparent gets its background back.
        if (MyTools.getCurrentLanguage(context).equals("ar")) {
            holder.ll.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_left_side));
        } else {
            holder.ll.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_right_side));
        }

        // Any non-empty linkname, even a lone comma, counts as having attachments and shows the
        // attach icon; an empty one shows the message icon.
        if (!notification.linkname.isEmpty()) {
            holder.ivNotificatioType.setImageResource(R.mipmap.ic_attach);
        } else {
            holder.ivNotificatioType.setImageResource(R.mipmap.ic_sms);
        }


        // Null and "0" both show the unread circle. "1" shows the seen icon and replaces the
        // language background with a transparent one.
        if (notification.state != null) {
            if (notification.state.equals("0")) {
                holder.ivNotification.setImageResource(R.drawable.circle_shape);
            } else if (notification.state.equals("1")) {
                holder.ivNotification.setImageResource(R.mipmap.ic_seen);
                holder.ll.setBackground(context.getResources().getDrawable(R.color.transparent));
            }

        } else {
            holder.ivNotification.setImageResource(R.drawable.circle_shape);
        }
    }


    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class NotificationsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView tvDate, tvDetails;
        ImageView ivNotification, ivNotificatioType;
        LinearLayout ll;

        public NotificationsHolder(View itemView) {
            super(itemView);

            tvDate = (CustomTextView) itemView.findViewById(R.id.tv_notifications_item_date);
            ivNotificatioType = (ImageView) itemView.findViewById(R.id.image_notifications_item_type);
            tvDetails = (CustomTextView) itemView.findViewById(R.id.tv_notifications_item);
            ivNotification = (ImageView) itemView.findViewById(R.id.image_notifications_item);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes itemView, which is the clicked view since the listener is set on it. The
            // position may be NO_POSITION (-1) while the item's position is unsettled.
            itemListener.recyclerViewListClicked(itemView, this.getAdapterPosition());
        }
    }
}
