/*
 * Shows one notification passed as the "notification" argument: its text in a view that scrolls by
 * itself, and its files in a three-column grid built by NotificationAdapter. The comma-separated
 * link string is split into links, whose entries match the grid cells by index.
 */
package app.welnotra.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.welnotra.Adapters.NotificationAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.NotificationsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.RecyclerViewClickListener;

public class Notification extends Fragment implements View.OnClickListener {
    View rootView;
    CustomTextView tvDetails;
    ImageView ivNotification;
    NotificationsModel.Notification notification;
    String[] links;

    RecyclerView rcvFiles;
    NotificationAdapter notificationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        initializeDesign();
        return rootView;
    }

    private void initializeDesign() {
        notification = (NotificationsModel.Notification) getArguments().getSerializable("notification");
        // Example: link "a,b" gives ["a", "b"]; an empty link leaves links null.
        if (!notification.link.isEmpty()) {
            links = notification.link.split(",");
        }
        tvDetails = (CustomTextView) rootView.findViewById(R.id.tv_notification);
        ivNotification = (ImageView) rootView.findViewById(R.id.image_notification);

        rcvFiles = (RecyclerView) rootView.findViewById(R.id.rcv_notification_files);
        rcvFiles.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        clickListeners();

        tvDetails.setText(notification.text);
        // ScrollingMovementMethod lets the TextView scroll long text without a surrounding
        // ScrollView.
        tvDetails.setMovementMethod(new ScrollingMovementMethod());

        // With no link names the adapter stays null and the grid is left empty. A tap opens the
        // link at the same place in links; a name without a link opens nothing.
        if (!notification.linkname.isEmpty())
            notificationAdapter = new NotificationAdapter(notification, getActivity(),
                    new RecyclerViewClickListener() {
                        @Override
                        public void recyclerViewListClicked(View v, int position) {
                            // links is null when the link string is empty, and shorter than the
                            // grid when there are fewer links than names.
                            if (links != null && position < links.length)
                                MyTools.openWebPage(getActivity(), links[position]);
                        }
                    });
        rcvFiles.setAdapter(notificationAdapter);
    }

    private void clickListeners() {
    }
    private void filterData() {
    }
    @Override
    public void onClick(View v) {
    }
}
