/*
 * Shows the signed-in student's exam results as a list. Building the view binds the header cells,
 * fills in the stored student name and starts one request to the web service. A successful
 * response is scanned to find which optional columns (minimum, maximum, points, grade) hold data
 * in any row. Those headers are made visible, and the same flags array goes to the adapter with
 * the rows. The shared loading dialog on MainActivity opens before the request and closes on
 * success, on a non-success reply and on failure.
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
import app.welnotra.Adapters.ExamsResultsAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.ExamsResultsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamResults extends Fragment {

    View rootView;

    RecyclerView rcvData;

    CustomTextView tvStudentName, tvSubject, tvMinimum, tvMaximum, tvPoints, tvGrade;

    ExamsResultsAdapter examsResultsAdapter;

    // Whether each optional column (minimum, maximum, points, grade) has any data
    boolean[] coulmnArr = {false, false, false, false};

    public ExamResults() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exams_results, container, false);

        initializeDesign();

        return rootView;
    }

    private void initializeDesign(){

        rcvData = (RecyclerView)rootView.findViewById(R.id.rcv_exams_result);

        tvStudentName = (CustomTextView)rootView.findViewById(R.id.tv_exams_results);
        tvSubject = (CustomTextView)rootView.findViewById(R.id.tv_exams_results_subject);
        tvMinimum = (CustomTextView)rootView.findViewById(R.id.tv_exams_results_minimum);
        tvMaximum = (CustomTextView)rootView.findViewById(R.id.tv_exams_results_maximum);
        tvPoints = (CustomTextView)rootView.findViewById(R.id.tv_exams_results_points);
        tvGrade = (CustomTextView)rootView.findViewById(R.id.tv_exams_results_grade);

        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));

        tvStudentName.setText(MyTools.getShared(getActivity(), "studentName") + "");

        if(MyTools.getCurrentLanguage(getActivity()).equals("ar")){
            // Only the "ar" language swaps in the left-rounded background for the grade header;
            // every other language keeps the background the layout gives it.
            tvGrade.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_accent_left_side));
        }

        // This runs after every header view is bound, because filterArray later changes the
        // visibility of these fields.
        getData();

    }


    private void getData() {

        MainActivity.loadingDialog.show();


        // A LinkedHashMap keeps the entries in the order they are put, so the parameters are
        // iterated in this order.
        HashMap<String, String> params = new LinkedHashMap<>();

        params.put("SPname", "MobApp.exams_result");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        params.put("@lang", MyTools.getLang(getActivity()));

        Call<ExamsResultsModel> call = Webservice.getInstance(getActivity()).getApi().examsResults(params);

        call.enqueue(new Callback<ExamsResultsModel>() {
            @Override
            public void onResponse(Call<ExamsResultsModel> call, Response<ExamsResultsModel> response) {

                // The size check comes before get(0), so an empty state list is skipped rather
                // than throwing. Any state other than "success" leaves the list empty and shows no
                // message.
                if (response.body() != null && response.body().state.size() > 0 && response.body().state.get(0).state.equals("success")) {

                    filterArray(response.body());

                }

                // The dialog is closed whatever the body held, so a rejected reply cannot leave it
                // on screen.
                MainActivity.loadingDialog.dismiss();

            }


            @Override
            public void onFailure(Call<ExamsResultsModel> call, Throwable t) {

                MainActivity.loadingDialog.dismiss();

                // An IOException means the call never got a usable reply, so the no-internet text
                // is shown; any other throwable gets the generic error. The isAdded checks are
                // there because getResources needs an attached fragment.
                if (t instanceof IOException) {

                    if (isAdded())
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet) + "", Toast.LENGTH_SHORT).show();

                } else {
                    if (isAdded())
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_occurred) + "", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void filterArray(ExamsResultsModel examsResultsModel){

        // Flags are only ever set to true, so a column shows if at least one row has a non-empty
        // value. For example, minimum values of "" and "40" set coulmnArr[0] and show the minimum
        // header.
        for(int i = 0; i<examsResultsModel.examresults.size(); i++){
            ExamsResultsModel.Examresult examresult = examsResultsModel.examresults.get(i);
            if(!examresult.mingrade.equals("")){
                coulmnArr[0] = true;
                tvMinimum.setVisibility(View.VISIBLE);
            }

            if(!examresult.maxgrade.equals("")){
                coulmnArr[1] = true;
                tvMaximum.setVisibility(View.VISIBLE);
            }

            // The row's grade field drives the points header (index 2), and its level field drives
            // the grade header (index 3).
            if(!examresult.grade.equals("")){
                coulmnArr[2] = true;
                tvPoints.setVisibility(View.VISIBLE);
            }

            if(!examresult.level.equals("")){
                coulmnArr[3] = true;
                tvGrade.setVisibility(View.VISIBLE);
            }
        }

        // The subject column has no flag and is shown whenever a successful reply arrives.
        tvSubject.setVisibility(View.VISIBLE);


        // The adapter gets the same coulmnArr the headers were set from, so it sees the same
        // column choices.
        examsResultsAdapter = new ExamsResultsAdapter(examsResultsModel.examresults, coulmnArr, getActivity());
        rcvData.setAdapter(examsResultsAdapter);

    }

}
