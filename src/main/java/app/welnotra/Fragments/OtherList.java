/*
 * Lists the sub-items of one home page and opens a notification for the item tapped. The page
 * comes from the "menuId" argument, which Notifications puts in the bundle. getData() sends that
 * id to MobApp_UserPages_otherlist and shows the names it returns. A tap calls getData(String)
 * with the item's id as the filter, and the first notification in that reply opens in the
 * Notification screen. Both requests show MainActivity's loading dialog and dismiss it on every
 * reply or failure.
 */
package app.welnotra.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Adapters.StringItemAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.NotificationsModel;
import app.welnotra.Models.OtherListModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.RecyclerViewClickListener;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherList extends Fragment {
    View root;
    CustomTextView tvNoData;
    RecyclerView rcvData;
    StringItemAdapter stringItemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_other_list, container, false);
        initializeDesign();
        return root;
    }

    /**
     * The list is filled only after the request returns, and until then the RecyclerView has no
     * adapter.
     */
    private void initializeDesign() {
        rcvData = (RecyclerView) root.findViewById(R.id.rcv_other_list);
        tvNoData = (CustomTextView) root.findViewById(R.id.tv_other_list);

        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        getData();

    }
    private void getData() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp_UserPages_otherlist");
        params.put("@Pk_studentid", MyTools.getShared(getActivity(), "studentId"));
        // getInt falls back to 0 when "menuId" is missing, so the request is still sent, with
        // "@MenuId"="0". The arguments bundle itself must exist.
        params.put("@MenuId", getArguments().getInt("menuId",0) + "");

        Webservice.getInstance(getActivity()).getApi().getOtherList(params).enqueue(new Callback<OtherListModel>() {
            @Override
            public void onResponse(Call<OtherListModel> call, final Response<OtherListModel> response) {
                if (response.body() != null && isAdded()) {
                        // items is built in the same order as table, so a row's position is also
                        // its index in table. For example, tapping row 1 sends table.get(1).id.
                        String[] items = new String[response.body().table.size()];
                        for (int i = 0; i < response.body().table.size(); i++) {
                            // The language is checked for each item: namear is used when it is
                            // "ar", and name otherwise.
                            if (MyTools.getCurrentLanguage(getActivity()).equals("ar"))
                                items[i] = response.body().table.get(i).namear;
                            else
                                items[i] = response.body().table.get(i).name;
                        }
                        stringItemAdapter = new StringItemAdapter(items, getActivity(), new RecyclerViewClickListener() {
                            @Override
                            public void recyclerViewListClicked(View v, int position) {
                                // The captured final response supplies the ids, so they come from
                                // the same list that built these rows.
                                getData(String.valueOf(response.body().table.get(position).id));
                            }
                        });
                        rcvData.setAdapter(stringItemAdapter);
                }
                // The dialog is dismissed even for a null body. handleConnection then runs only
                // with a body and an attached fragment, and it reads lastupdate.get(0).
                MainActivity.loadingDialog.dismiss();
                if (response.body() != null && isAdded())
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
            }

            @Override
            public void onFailure(Call<OtherListModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                // An IOException shows no_internet, and any other failure shows error_occurred.
                // Both skip the toast once the fragment is detached, because getResources needs an
                // attached fragment.
                if (t instanceof IOException) {
                    // Not Internet connection
                    if (isAdded())
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    if (isAdded())
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getData(String id) {
        MainActivity.loadingDialog.show();
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_notificationsnew");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        params.put("@FilterIDs", id);
        params.put("@lang", MyTools.getLang(getActivity()));

        Webservice.getInstance(getActivity())
                .getApi()
                .getNotifications(params)
                .enqueue(new Callback<NotificationsModel>() {
                    @Override
                    public void onResponse(Call<NotificationsModel> call, Response<NotificationsModel> response) {
                        // The state list must be non-empty before get(0) is read, and the
                        // fragment still shown.
                        if (isAdded() && response.body() != null && response.body().state.size() > 0) {
                            Bundle bundle = new Bundle();
                            // "success" opens Notification with notifications.get(0) on the back
                            // stack. "no_notifications" shows no_data and stays on this list. Any
                            // other state does nothing visible.
                            if (response.body().state.get(0).state.equals("success")) {
                                bundle.putSerializable("notification", response.body().notifications.get(0));
                                MyTools.replaceFragmentStack(getActivity(), new Notification(), bundle, R.id.frame_container);
                            } else if (response.body().state.get(0).state.equals("no_notifications")) {
                                Toast
                                        .makeText(getActivity(), "" + getResources().getString(R.string.no_data), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                        // Runs after every reply, including a null body or an empty state list, so
                        // the dialog always closes. It reads lastupdate.get(0) only when the body
                        // is present.
                        MainActivity.loadingDialog.dismiss();
                        if (response.body() != null && isAdded())
                            MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                    }

                    @Override
                    public void onFailure(Call<NotificationsModel> call, Throwable t) {
                        MainActivity.loadingDialog.dismiss();
                        // The network/other split and the isAdded guards follow the same pattern
                        // as the first request's onFailure.
                        if (t instanceof IOException) {
                            // Not Internet connection
                            if (isAdded())
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        } else {
                            if (isAdded())
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
