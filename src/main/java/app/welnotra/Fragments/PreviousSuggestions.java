/*
 * Fetches the student's earlier suggestions and shows them in a vertical RecyclerView.
 * onCreateView inflates the layout and hands off to initializeDesign, which sets the layout
 * manager and then calls getData. getData posts the stored student id and language, and the
 * asynchronous Retrofit callback builds a PreviousSuggestionAdapter once the reply succeeds. The
 * loading dialog held on MainActivity spans the request and is dismissed on both success and
 * failure. Tapping an entry opens SendSuggestions, passing the chosen item through a Bundle.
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
import app.welnotra.Adapters.PreviousSuggestionAdapter;
import app.welnotra.Models.SuggestionsModel;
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

public class PreviousSuggestions extends Fragment {

    /**
     * The root view is held so initializeDesign can resolve the RecyclerView after inflation.
     */
    View rootView;
    RecyclerView rcvData;
    PreviousSuggestionAdapter previousSuggestionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager adds it to container.
        rootView = inflater.inflate(R.layout.fragment_perevious_suggestions, container, false);

        initializeDesign();

        return rootView;
    }

    private void initializeDesign() {
        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_pervious_suggestions);
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The request only starts here. Rows appear later, when the Retrofit callback sets the
        // adapter.
        getData();


        clickListeners();
    }

    private void getData() {
        MainActivity.loadingDialog.show();
        // LinkedHashMap preserves put order, so the procedure name comes before the @-prefixed
        // arguments.
        HashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("SPname", "MobApp.get_suggestion_opinion");
        fields.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        fields.put("@lang", MyTools.getLang(getActivity()));

        Webservice.getInstance(getActivity()).getApi().getPreviousSuggestions
                (fields).enqueue(new Callback<SuggestionsModel>() {
            @Override
            public void onResponse(Call<SuggestionsModel> call, final Response<SuggestionsModel> response) {

                // The adapter is built only for an attached fragment with a body whose first state
                // entry equals "success". With any other reply the list stays blank and only the
                // dialog is dismissed.
                if (response.body() != null && isAdded() && response.body().state.size() > 0 &&
                        response.body().state.get(0).state.equals("success")) {

                    previousSuggestionAdapter = new PreviousSuggestionAdapter(response.body().suggestionOpinions,
                            getActivity(), new RecyclerViewClickListener() {
                        @Override
                        public void recyclerViewListClicked(View v, int position) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("fromSuggestions", false);
                            // Because response is final, this click reads the same
                            // suggestionOpinions list the adapter was built from, and position
                            // indexes into it.
                            bundle.putSerializable("oldSuggestions",response.body().suggestionOpinions.get(position));
                            // The bundle carries the picked entry under "oldSuggestions" with
                            // "fromSuggestions" false for SendSuggestions to read.
                            MyTools.replaceFragmentStack(getActivity(),new SendSuggestions(),bundle,R.id.frame_container);
                        }
                    });
                    rcvData.setAdapter(previousSuggestionAdapter);
                }
                MainActivity.loadingDialog.dismiss();
                // handleConnection gets the first lastupdate datetime whenever there is a body and the
                // screen is shown, whatever the state says.
                if (response.body() != null && isAdded()) {
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                }

            }

            @Override
            public void onFailure(Call<SuggestionsModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                // Retrofit signals network trouble with an IOException, which gets the no-internet
                // text. Any other throwable gets the generic error, and isAdded keeps getResources
                // from running on a detached fragment.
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
     * Empty: the only click handling here is the row callback passed to the adapter in getData.
     */
    private void clickListeners() {
    }
}
