/*
 * Lists the student's notifications from the server and sends a tapped row to the screen it refers
 * to. onCreateView inflates the layout, then initializeDesign starts getData and builds the filter
 * popup from the home-page list that MyTools stores under "homeBooleanModels". Choosing a filter
 * stores its id in the filter field and calls getData again, so each later fetch keeps that
 * filter. A tapped row goes to a fixed screen chosen by pageid or msgCatId, or else is matched
 * against the stored home pages. seeNotificaion then reports the row to the server as seen.
 */
package app.welnotra.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Activities.Students;
import app.welnotra.Adapters.NotificationsAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.HomeBooleanModels;
import app.welnotra.Models.NotificationsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.RecyclerViewClickListener;
import app.welnotra.WebServices.Webservice;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notifications extends Fragment {
    RecyclerView rcvData;
    PopupMenu popup;
    String filter = "";
    LinearLayout llFilter;
    CustomTextView tvFilter;
    NotificationsAdapter notificationsAdapter;
    View rootView;
    NotificationsModel notifications;
    /**
     * Home pages stored earlier on the device. Each item's id is compared with a tapped
     * notification's pageid, its otherlist flag picks Other or OtherList, and its name or namear
     * titles the filter menu entry at the same index.
     */
    List<HomeBooleanModels.Table> homePages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        initializeDesign();
        return rootView;
    }

    /**
     * The views must be found before getData and setArray run, because the response callback and
     * the popup both use rcvData, llFilter and tvFilter.
     */
    private void initializeDesign() {
        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_notifications);
        llFilter = (LinearLayout) rootView.findViewById(R.id.ll_notifications_filter);
        tvFilter = (CustomTextView) rootView.findViewById(R.id.tv_notifications_filter);
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The request is enqueued and answered later on the main thread, so homePages is
        // assigned below before any row can be tapped. The click handler reads that list.
        getData();

        // The anonymous TypeToken subclass keeps the generic List<HomeBooleanModels.Table> type at
        // run time, so the stored list is read back with its element type.
        Type type = new TypeToken<List<HomeBooleanModels.Table>>() {
        }.getType();
        homePages = MyTools.getObjList(getActivity(), "homeBooleanModels", type);
        setArray(homePages);
    }

    /**
     * Shows MainActivity's shared loading dialog before sending. Both onResponse and onFailure
     * dismiss it, so any new exit path added to the callback must dismiss it too.
     */
    private void getData() {
        MainActivity.loadingDialog.show();
        // LinkedHashMap keeps the parameters in insertion order, with SPname first, naming the
        // stored procedure the server runs.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_notificationsnew");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        // For example, choosing the filter entry whose table id is 12 sends "@FilterIDs"="12"
        // along with the student id and language.
        if (!filter.isEmpty())
            params.put("@FilterIDs", filter);
        params.put("@lang", MyTools.getLang(getActivity()));

        Webservice.getInstance(getActivity())
            .getApi()
            .getNotifications(params)
            .enqueue(new Callback<NotificationsModel>() {
                @Override
                public void onResponse(Call<NotificationsModel> call,
                        final Response<NotificationsModel> response) {
                    // The state list must be non-empty before get(0) is read, and the fragment
                    // still shown. A null body skips straight to dismissing the dialog.
                    if (isAdded() && response.body() != null && response.body().state.size() > 0) {
                        // Only "success" rebuilds the adapter and shows the list, and
                        // "no_notifications" hides it. Any other state leaves the list as it was.
                        if (response.body().state.get(0).state.equals("success")) {
                            notifications = response.body();
                            // The click listener captures the final response, so a position
                            // indexes response.body().notifications, the same list that was handed
                            // to the adapter.
                            notificationsAdapter =
                                new NotificationsAdapter(response.body().notifications,
                                    getActivity(), new RecyclerViewClickListener() {
                                    @Override
                                    public void recyclerViewListClicked(View v, int position) {
                                        // The pageid values 0 to 9 are checked before any
                                        // msgCatId. A row with pageid 3 and msgCatId 56 therefore
                                        // opens PreviousPolls, not AboutSchool. pageid 0 opens a
                                        // fresh Notifications screen.
                                        if (response.body()
                                                .notifications.get(position).pageid == 0) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new Notifications(), null, R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 1) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new AbsenceDetailsFragment(), null,
                                                R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 2) {

                                            MyTools.replaceFragmentStack(getActivity(),
                                                new ExamResults(), null, R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 3) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new PreviousPolls(), null, R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 4) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new TeachersOpinionsFragment(), null,
                                                R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 5) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new DailySchoolScheduleFragment(), null,
                                                R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 6) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new PreviousDates(), null, R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 7) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new ExamsTable(), null, R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 8) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new AccountsFragment(), null, R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position)
                                                .pageid == 9) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new PreviousSuggestions(), null,
                                                R.id.frame_container);
                                        }
                                        // school info pages, chosen by message category
                                        else if (response.body()
                                                .notifications.get(position).msgCatId == 56) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new AboutSchool(), null, R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position).msgCatId == 57) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new AboutApp(), null, R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position).msgCatId == 55) {
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new SubscribersMangment(), null,
                                                R.id.frame_container);
                                        } else if (response.body()
                                                .notifications.get(position).msgCatId == 58) {
                                            // The stored "userMobile" has every "+" removed before
                                            // it is compared with "parentmobile", so "+123"
                                            // becomes "123". Only an exact match opens ChangeInfo;
                                            // otherwise the not_parent message is shown.
                                            String userMobile = MyTools
                                                .getShared(getActivity(), "userMobile")
                                                .replace("+", "");
                                            if (MyTools.getShared(getActivity(), "parentmobile")
                                                    .equals(userMobile)) {
                                                MyTools.replaceFragmentStack(getActivity(),
                                                    new ChangeInfo(), null, R.id.frame_container);
                                            } else {
                                                Toast
                                                    .makeText(getActivity(),
                                                        "" +
                                                            getResources()
                                                                .getString(R.string.not_parent),
                                                        Toast.LENGTH_SHORT)
                                                    .show();
                                            }
                                        } else if (response.body()
                                                .notifications.get(position).msgCatId == 59) {
                                            // The current activity is finished before Students is
                                            // started, so going back does not return to this
                                            // screen.
                                            Intent intent =
                                                new Intent(getActivity(), Students.class);
                                            getActivity().finish();
                                            startActivity(intent);
                                        }
                                        else {

                                            // A row matched by none of the cases above is compared
                                            // with homePages by id. The first match decides the
                                            // screen and returns at once.
                                            for (int i = 0; i < homePages.size(); i++) {
                                                if (response.body()
                                                        .notifications.get(position).pageid == homePages
                                                                .get(i)
                                                                .id) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("menuId", homePages
                                                            .get(i)
                                                            .id);
                                                    Log.d("recyclerViewListd: ", "here");
                                                    // An otherlist value of 0 opens Other with the
                                                    // notification itself. Any other value opens
                                                    // OtherList with only menuId, which OtherList uses
                                                    // to fetch its items.
                                                    if (homePages.get(i).otherlist == 0) {
                                                        bundle.putSerializable("notification",
                                                            response.body()
                                                                .notifications.get(position));
                                                        MyTools.replaceFragmentStack(getActivity(),
                                                            new Other(), bundle,
                                                            R.id.frame_container);
                                                    } else {
                                                        MyTools.replaceFragmentStack(getActivity(),
                                                            new OtherList(), bundle,
                                                            R.id.frame_container);
                                                    }
                                                    seeNotificaion(
                                                        String.valueOf(response.body()
                                                                .notifications.get(position).id));
                                                    // The return skips the seeNotificaion call after the
                                                    // if chain, so a row matched to a home page is
                                                    // reported as seen once.
                                                    return;
                                                }

                                            }
                                            // No home page matched, or the list is empty, so the
                                            // row opens the generic Notification screen with the
                                            // notification in the bundle.
                                            Log.d("recyclerViewListd: ", "here2");
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("notification",
                                                response.body().notifications.get(
                                                        position));
                                            MyTools.replaceFragmentStack(getActivity(),
                                                new Notification(), bundle, R.id.frame_container);
                                        }

                                        // Every branch that does not return reaches this call,
                                        // including the msgCatId 58 case that only shows a toast,
                                        // so the row is reported as seen there too.
                                        seeNotificaion(
                                            String.valueOf(response.body()
                                                    .notifications
                                                    .get(position).id));

                                    }
                                });
                            // An earlier "no_notifications" reply may have hidden the list, so it
                            // is made visible again before the new adapter is set.
                            rcvData.setVisibility(View.VISIBLE);
                            rcvData.setAdapter(notificationsAdapter);

                        } else if (response.body().state.get(0).state.equals("no_notifications")) {
                            rcvData.setVisibility(View.GONE);
                        }
                    }
                    // Runs for every reply, including a null body or an empty state list, so the
                    // dialog does not stay open after the server answers.
                    MainActivity.loadingDialog.dismiss();
                    // Passes the server's last-update time to MainActivity. It reads
                    // lastupdate.get(0) whenever the body is non-null, whatever the state value.
                    if (response.body() != null && isAdded())
                        MainActivity.handleConnection(getActivity(),
                            response.body().lastupdate.get(0).datetime);
                }

                @Override
                public void onFailure(Call<NotificationsModel> call, Throwable t) {
                    MainActivity.loadingDialog.dismiss();
                    // An IOException shows no_internet, and any other throwable shows
                    // error_occurred. The isAdded checks matter because getResources throws once
                    // the fragment is detached.
                    if (t instanceof IOException) {
                        // Not Internet connection
                        if (isAdded())
                            Toast
                                .makeText(getActivity(),
                                    "" + getResources().getString(R.string.no_internet),
                                    Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (isAdded())
                            Toast
                                .makeText(getActivity(),
                                    "" + getResources().getString(R.string.error_occurred),
                                    Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
    }

    /**
     * Each menu item's id is its index in table, and onMenuItemClick uses that index to look the
     * entry up again. Titles use namear when the current language is "ar" and name otherwise.
     */
    private void setArray(final List<HomeBooleanModels.Table> table) {
        popup = new PopupMenu(getActivity(), llFilter, Gravity.BOTTOM);

        for (int i = 0; i < table.size(); i++) {
            if (MyTools.getCurrentLanguage(getActivity()).equals("ar"))
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, table.get(i).namear);
            else
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, table.get(i).name);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // For example, the item with id 2 maps to table.get(2).id. That id becomes the
                // filter, the label shows the item's title, and getData reloads with it.
                filter = String.valueOf(table.get(item.getItemId()).id);
                tvFilter.setText("" + item.getTitle());
                getData();
                return false;
            }
        });
        // The popup is built once here and is shown only when llFilter is tapped.
        llFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    /**
     * Tells the server that this notification id was seen by the current student. The reply
     * changes nothing on screen, and a failure is ignored.
     */
    private void seeNotificaion(String id) {
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.see_notification");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        params.put("@notification_id", id);

        Webservice.getInstance(getActivity())
            .getApi()
            .sendNotifications(params)
            .enqueue(new Callback<NotificationsModel>() {
                @Override
                public void onResponse(Call<NotificationsModel> call,
                        final Response<NotificationsModel> response) {
                    if (response.body() != null && response.body().state.size() > 0) {
                        response.body().state.get(0).state.equals("success");
                    }
                }

                @Override
                public void onFailure(Call<NotificationsModel> call, Throwable t) {
                }
            });
    }
}
