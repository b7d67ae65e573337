/*
 * Lists a student's absence records of one type. The view setup gives the RecyclerView a vertical
 * LinearLayoutManager, then requests get_absence_details with the stored student id, the type from
 * the arguments and the language. On a success state the records go into an AbsenceAdapter and
 * their count is shown. Any other state shows the no-absence message joined to the server's
 * last-update time. The shared loading dialog is dismissed in every case, and a non-null body's
 * last-update time goes to MainActivity.handleConnection.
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
import app.welnotra.Adapters.AbsenceAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.AbsenceMdel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbsenceDetailsFragment extends Fragment {
    View rootView;
    CustomTextView tvAbsenceDays, tvNoAbsenceDays;
    RecyclerView rcvData;
    AbsenceAdapter absenceAdapter;

    public AbsenceDetailsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_absence_details, container, false);
        initializeDesign();
        return rootView;

    }

    private void initializeDesign() {
        tvAbsenceDays = (CustomTextView) rootView.findViewById(R.id.tv_absence_details_days);
        tvNoAbsenceDays = (CustomTextView) rootView.findViewById(R.id.tv_absence_details_no_days);
        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_absence_details);
        // The layout manager is set before the request, so the adapter that arrives later has one.
        // Without a layout manager the RecyclerView lays out no rows.
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        getData();
    }

    private void getData() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("SPname", "MobApp.get_absence_details");
        map.put("@studentid", MyTools.getShared(getActivity(), "studentId"));
        // AbsenceFragment's headers put the type (1 normal, 2 class escape, 3 day escape) in the
        // "type" argument; Home and Notifications give none, which is 1.
        map.put("@type", String.valueOf(getArguments() != null ? getArguments().getInt("type", 1) : 1));
        map.put("@lang", MyTools.getLang(getActivity()));
        Webservice.getInstance(getActivity()).getApi().absenceDetails(map).enqueue(new Callback<AbsenceMdel>() {
            @Override
            public void onResponse(Call<AbsenceMdel> call, Response<AbsenceMdel> response) {
                if (response.body() != null) {
                    // Only the first state row is checked, and its state string must be non-null
                    // for equals to run.
                    if (response.body().state.get(0).state.equals("success")) {
                        // The adapter is attached even when the fragment is detached, while the
                        // text updates wait for isAdded because they need getResources.
                        absenceAdapter = new AbsenceAdapter(response.body().studentsAbscense, getActivity());
                        rcvData.setAdapter(absenceAdapter);
                        if (isAdded()) {
                            // The count is the size of the returned list. For example, three
                            // records give the localized label followed by " : 3".
                            tvAbsenceDays.setText(getResources().getString(R.string.number_of_absence_days) + " : " + response.body().studentsAbscense.size());
                            tvNoAbsenceDays.setVisibility(View.GONE);
                        }
                    } else if (isAdded()) {
                        tvNoAbsenceDays.setVisibility(View.VISIBLE);
                        // The datetime is appended directly after the message with no separator.
                        tvNoAbsenceDays.setText(getResources().getString(R.string.no_absence_days) + response.body().lastupdate.get(0).datetime);
                    }
                }
                MainActivity.loadingDialog.dismiss();
                // isAdded is checked because handleConnection receives getActivity(), which is
                // null once the fragment is detached.
                if (response.body() != null && isAdded()) {
                    // Reads the first lastupdate row whatever the state.
                    MainActivity.handleConnection(getActivity(),response.body().lastupdate.get(0).datetime);
                }

            }

            @Override
            public void onFailure(Call<AbsenceMdel> call, Throwable t) {
                // The dialog is dismissed before the isAdded checks, so it closes even when no
                // toast can be shown.
                MainActivity.loadingDialog.dismiss();

                if (t instanceof IOException) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
