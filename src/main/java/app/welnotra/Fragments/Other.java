/*
 * Shows one notification passed in the "notification" argument. Its text appears in a scrolling
 * view, and when it has file names they fill a three-column grid. A tapped file opens the matching
 * entry of the comma-separated link string as a web page.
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

public class Other extends Fragment implements View.OnClickListener {
    View rootView;
    CustomTextView tvDetails;
    ImageView ivNotification;
    NotificationsModel.Notification notification;
    RecyclerView rcvFiles;
    NotificationAdapter notificationAdapter;
    String[] links;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_other, container, false);
        initializeDesign();
        return rootView;
    }

    private void initializeDesign() {
        // The bundle must hold this key; Notifications puts the tapped notification there before
        // it opens this screen.
        notification =
            (NotificationsModel.Notification) getArguments().getSerializable("notification");
        // links stays null when link is empty. Otherwise "a,b" splits into {"a", "b"}, one entry
        // per file position.
        if (!notification.link.isEmpty()) {
            links = notification.link.split(",");
        }
        tvDetails = (CustomTextView) rootView.findViewById(R.id.tv_notification);
        ivNotification = (ImageView) rootView.findViewById(R.id.image_notification);
        rcvFiles = (RecyclerView) rootView.findViewById(R.id.rcv_notification_files);
        rcvFiles.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        clickListeners();
        tvDetails.setText(notification.text);
        // ScrollingMovementMethod lets long text scroll inside the view.
        tvDetails.setMovementMethod(new ScrollingMovementMethod());
        // The file adapter is built only when linkname is non-empty. A tap at position n opens
        // links[n], so the links must be in the same order as the items the adapter shows; a
        // name without a link opens nothing.
        if (!notification.linkname.isEmpty()) {
            notificationAdapter =
                new NotificationAdapter(notification, getActivity(), new RecyclerViewClickListener() {
                    @Override
                    public void recyclerViewListClicked(View v, int position) {
                        if (links != null && position < links.length)
                            MyTools.openWebPage(getActivity(), links[position]);
                    }
                });
        }
        // When linkname is empty, notificationAdapter is still null, so the grid gets no adapter
        // and shows nothing.
        rcvFiles.setAdapter(notificationAdapter);
    }

    private void clickListeners() {
    }

    private void filterData() {
    }

    @Override
    public void onClick(View view) {
    }
}
