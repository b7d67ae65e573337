/*
 * Lists the polls the student was already asked, loaded from the server into a RecyclerView.
 * onCreateView inflates the layout, and initializeDesign sets a vertical layout manager before
 * calling getData. getData sends the stored student id and language, then waits for the Retrofit
 * callback to attach a PreviousPollsAdapter. The loading dialog shared through MainActivity is
 * shown before the request and dismissed in both the response and the failure path. Selecting a
 * poll opens NewPoll with that poll passed in a Bundle.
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
import app.welnotra.Adapters.PreviousPollsAdapter;
import app.welnotra.Models.PollsModel;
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

public class PreviousPolls extends Fragment {

    /**
     * The inflated layout, kept so initializeDesign can find the RecyclerView inside it.
     */
    View rootView;
    RecyclerView rcvData;
    PreviousPollsAdapter previousPollsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters. Attaching is left to the fragment
        // manager.
        rootView = inflater.inflate(R.layout.fragment_pervious_polls, container, false);

        initializeDesign();

        return rootView;
    }

    private void initializeDesign() {
        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_pervious_polls);
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The call is asynchronous, so the RecyclerView has no adapter until onResponse succeeds.
        getData();


        clickListeners();
    }

    private void getData() {
        MainActivity.loadingDialog.show();
        // Insertion order is kept: SPname first, then @student_id and @lang.
        HashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("SPname", "MobApp.get_asked_opinions");
        fields.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        fields.put("@lang", MyTools.getLang(getActivity()));

        Webservice.getInstance(getActivity()).getApi().getPreviousPools
                (fields).enqueue(new Callback<PollsModel>() {
            @Override
            public void onResponse(Call<PollsModel> call, final Response<PollsModel> response) {

                // The list is filled only for an attached fragment with a body whose first state
                // entry is "success". Any other reply leaves the list empty.
                if (response.body() != null && isAdded() && response.body().state.size() > 0 &&
                        response.body().state.get(0).state.equals("success")) {

                    previousPollsAdapter = new PreviousPollsAdapter(response.body().askedOpinions,
                            getActivity(), new RecyclerViewClickListener() {
                        @Override
                        public void recyclerViewListClicked(View v, int position) {
                            Bundle bundle = new Bundle();
                            // The item is stored as a Serializable under "oldPolls", with
                            // "fromPolls" set to false beside it.
                            bundle.putBoolean("fromPolls", false);
                            bundle.putSerializable("oldPolls",response.body().askedOpinions.get(position));
                            // replaceFragmentStack is used here, so the poll view opens on top
                            // of this list.
                            MyTools.replaceFragmentStack(getActivity(),new NewPoll(),bundle,R.id.frame_container);
                        }
                    });
                    rcvData.setAdapter(previousPollsAdapter);
                }
                // Dismissed before the lastupdate check, so a body that fails the state test still
                // closes the dialog.
                MainActivity.loadingDialog.dismiss();
                if (response.body() != null && isAdded()) {
                    // The first lastupdate entry is read whenever a body arrived, not only on
                    // success.
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                }

            }

            @Override
            public void onFailure(Call<PollsModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                // An IOException means the request never got a reply, so the no-internet text is
                // shown. Other throwables show the generic error, and neither toast is shown after
                // detach.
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
     * Holds no listeners. Rows are wired through the adapter callback in getData.
     */
    private void clickListeners() {
    }
}
