/*
 * Shows a student's absence summary as three counts: normal absence, escaped classes and escaped
 * days. The view setup finds the header and count views, swaps the header backgrounds for Arabic,
 * requests get_absence with the stored student id, and builds a one-button no-absence dialog. A
 * success response fills the counts from the first summary row and wires the headers. A header
 * whose count is non-zero opens AbsenceDetailsFragment with type 1, 2 or 3, and a zero count shows
 * the dialog instead.
 */
package app.welnotra.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.AbsenceMdel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.NoConnection;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbsenceFragment extends Fragment {
    View rootView;
    CustomTextView tvNormalAbsenceHeader, tvNormalAbsence, tvClassAbsenceHeader,
            tvClassAbsence, tvDaysAbsenceHeader, tvDaysAbsence;
    /**
     * One dialog, reused both for an all-zero summary and for taps on headers whose count is zero.
     */
    Dialog dialog;

    public AbsenceFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_absence, container, false);
        initializeDesign();
        return rootView;
    }

    private void initializeDesign() {
        tvNormalAbsenceHeader = (CustomTextView) rootView.findViewById(R.id.tv_absence_normal_absence_header);
        tvNormalAbsence = (CustomTextView) rootView.findViewById(R.id.tv_absence_normal_absence);
        tvClassAbsenceHeader = (CustomTextView) rootView.findViewById(R.id.tv_absence_class_escape_header);
        tvClassAbsence = (CustomTextView) rootView.findViewById(R.id.tv_absence_class_escape);
        tvDaysAbsenceHeader = (CustomTextView) rootView.findViewById(R.id.tv_absence_days_escape_header);
        tvDaysAbsence = (CustomTextView) rootView.findViewById(R.id.tv_absence_days_escape);
        // For Arabic, which reads right to left, the three headers get the right-side rounded
        // accent drawable.
        if (MyTools.getCurrentLanguage(getActivity()).equals("ar")) {
            tvNormalAbsenceHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_accent_right_side));
            tvClassAbsenceHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_accent_right_side));
            tvDaysAbsenceHeader.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_accent_right_side));
        }

        // The request is enqueued before dialog is assigned. This works when callbacks are
        // delivered on the main thread, as Retrofit does by default on Android: that thread is
        // busy in onCreateView until this method returns, so dialog is set before onResponse uses
        // it.
        getData();
        dialog = MyTools.oneButtonDialog(getActivity(), "" + getResources().getString(R.string.no_absence_days), new NoConnection() {
            @Override
            public void onOk() {
                // The NoConnection callback here serves as the dialog's button action;
                // onTextEntered is left empty.
                dialog.dismiss();
            }

            @Override
            public void onTextEntered(String error) {

            }
        });
    }

    private void getData() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("SPname", "MobApp.get_absence");
        map.put("@studentid", MyTools.getShared(getActivity(), "studentId"));
        Webservice.getInstance(getActivity()).getApi().absence(map).enqueue(new Callback<AbsenceMdel>() {
            @Override
            public void onResponse(Call<AbsenceMdel> call, Response<AbsenceMdel> response) {
                if (response.body() != null) {
                    // The state is null-checked before equals. A null body, a null state or any
                    // state other than success leaves the counts as inflated and the headers with
                    // no listeners.
                    if (response.body().state.get(0).state != null) {
                        if (response.body().state.get(0).state.equals("success")) {
                            // When all three counts are zero, the no-absence dialog opens at once,
                            // but the zeros are still written and the listeners still attached.
                            if (response.body().studentsAbscense.get(0).normal == 0 && response.body().studentsAbscense.get(0).escapeClasses == 0 && response.body().studentsAbscense.get(0).escapeDays == 0) {
                                dialog.show();
                            }

                            tvNormalAbsence.setText("" + response.body().studentsAbscense.get(0).normal);
                            tvDaysAbsence.setText("" + response.body().studentsAbscense.get(0).escapeDays);
                            tvClassAbsence.setText("" + response.body().studentsAbscense.get(0).escapeClasses);
                            // The listeners are attached only here, after a success, because they
                            // read their counts from this list.
                            clickListeners(response.body().studentsAbscense);
                        }
                    }

                }
                MainActivity.loadingDialog.dismiss();

            }

            @Override
            public void onFailure(Call<AbsenceMdel> call, Throwable t) {
                // After a failure the headers have no listeners, so tapping them does nothing.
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

    /**
     * Each listener checks the first row of the list captured here to pick between opening the
     * details and showing the dialog.
     */
    private void clickListeners(final List<AbsenceMdel.StudentsAbscense> studentsAbscense) {
        tvNormalAbsenceHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentsAbscense.get(0).normal != 0) {
                    // Type 1 is the normal-absence type that AbsenceDetailsFragment sends as
                    // @type.
                    moveToAbsenceDetails(1);
                } else {
                    dialog.show();
                }
            }
        });

        tvClassAbsenceHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentsAbscense.get(0).escapeClasses != 0) {
                    moveToAbsenceDetails(2);
                } else {
                    dialog.show();
                }
            }
        });
        tvDaysAbsenceHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentsAbscense.get(0).escapeDays != 0) {
                    moveToAbsenceDetails(3);
                } else {
                    dialog.show();
                }
            }
        });
    }

    private void moveToAbsenceDetails(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        MyTools.replaceFragmentStack(getActivity(), new AbsenceDetailsFragment(), bundle, R.id.frame_container);
    }
}
