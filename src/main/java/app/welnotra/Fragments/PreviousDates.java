/*
 * Shows the student's past meetings in a vertical list fetched from the server. onCreateView
 * inflates the layout and calls initializeDesign, which sets up the RecyclerView and starts
 * getData. The request is asynchronous, so the list stays empty until the Retrofit callback
 * installs an adapter. getData shows the loading dialog held as a static on MainActivity, and both
 * callbacks dismiss it. Tapping a row opens OrderDate with the chosen meeting in its arguments.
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
import app.welnotra.Adapters.PreviousDatesAdapter;
import app.welnotra.Models.PreviousDatesModel;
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

public class PreviousDates extends Fragment {

    /**
     * Kept as a field so initializeDesign can look up child views after inflation.
     */
    View rootView;
    RecyclerView rcvData;
    PreviousDatesAdapter previousDatesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_pervious_dates, container, false);

        initializeDesign();

        return rootView;
    }

    private void initializeDesign() {
        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_pervious_dates);
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getData only enqueues the request and returns, so clickListeners runs before any data
        // has arrived.
        getData();


        clickListeners();
    }

    private void getData() {
        MainActivity.loadingDialog.show();
        // LinkedHashMap keeps insertion order, so SPname stays ahead of the two @-prefixed
        // parameters.
        HashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("SPname", "MobApp.get_old_meetings");
        fields.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        fields.put("@lang", MyTools.getLang(getActivity()));

        Webservice.getInstance(getActivity()).getApi().getPreviousDates
                (fields).enqueue(new Callback<PreviousDatesModel>() {
            @Override
            public void onResponse(Call<PreviousDatesModel> call, final Response<PreviousDatesModel> response) {

                // The adapter is built only when a body exists, the fragment is still attached and
                // the first state entry reads "success". Otherwise the RecyclerView keeps no
                // adapter and stays empty.
                if (response.body() != null && isAdded() && response.body().state.size() > 0 &&
                        response.body().state.get(0).state.equals("success")) {
                    previousDatesAdapter = new PreviousDatesAdapter(response.body().getOldMeetings,
                            getActivity(), new RecyclerViewClickListener() {
                        @Override
                        public void recyclerViewListClicked(View v, int position) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromDates", false);
                            // response is final, so this later tap still reads the same body, and
                            // position indexes the same getOldMeetings list that the adapter
                            // shows.
                            bundle.putSerializable("oldMeetings",response.body().getOldMeetings.get(position));
                            MyTools.replaceFragmentStack(getActivity(),new OrderDate(),bundle,R.id.frame_container);
                        }
                    });
                    rcvData.setAdapter(previousDatesAdapter);
                }
                MainActivity.loadingDialog.dismiss();
                // This runs whenever a body arrived and the fragment is attached, even when state
                // was not "success".
                if (response.body() != null && isAdded()) {
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                }

            }

            @Override
            public void onFailure(Call<PreviousDatesModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                // Retrofit reports network failures as IOException, so those get the no-internet
                // text and anything else gets the generic error. isAdded guards getResources once
                // the fragment is detached.
                if (t instanceof IOException) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().
                                getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().
                                getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Left empty because row taps are wired through the adapter callback in getData.
     */
    private void clickListeners() {
    }
}
