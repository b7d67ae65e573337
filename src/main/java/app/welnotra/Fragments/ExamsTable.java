/*
 * Shows the student's exam schedule as a list, with every exam's notes gathered into one
 * scrollable text. Building the view binds the header cells and starts the request. It then fills
 * in the student name and chooses rounded header backgrounds by language. When a non-empty table
 * comes back, it both feeds the adapter and yields the joined notes. The lastupdate time from any
 * non-null reply goes to MainActivity.handleConnection. The shared loading dialog covers the
 * request and closes on both outcomes.
 */
package app.welnotra.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Adapters.ExamsTableAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.ExamsTableModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamsTable extends Fragment {

    ExamsTableAdapter examsTableAdapter;

    View rootView;

    RecyclerView rcvData;

    CustomTextView tvName, tvNotes, tvDate, tvHour;

    public ExamsTable() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exams_schedule, container, false);

        initializeDesign();

        return rootView;
    }

    private void initializeDesign(){

        tvName = (CustomTextView)rootView.findViewById(R.id.tv_exams_table_name);
        tvNotes = (CustomTextView)rootView.findViewById(R.id.tv_exams_schedule_notes);
        tvDate = (CustomTextView)rootView.findViewById(R.id.tv_exams_schedule_date);
        tvHour = (CustomTextView)rootView.findViewById(R.id.tv_exams_schedule_hour);
        rcvData = (RecyclerView)rootView.findViewById(R.id.rcv_exams_schedule);

        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The request starts before the notes and name setup below. Retrofit delivers the callback
        // later on the main thread, so that setup is always done before the reply is handled.
        getData();

        // Lets the notes view scroll its own text when the joined notes are taller than the view.
        tvNotes.setMovementMethod(new ScrollingMovementMethod());

        tvName.setText(MyTools.getShared(getActivity(), "studentName"));

        // The hour and date headers swap their left-rounded and right-rounded backgrounds between
        // "ar" and every other language.
        if(MyTools.getCurrentLanguage(getActivity()).equals("ar")){
            tvHour.setBackground(getResources().getDrawable(R.drawable.rounded_accent_left_side));
            tvDate.setBackground(getResources().getDrawable(R.drawable.rounded_accent_right_side));
        }else {
            tvHour.setBackground(getResources().getDrawable(R.drawable.rounded_accent_right_side));
            tvDate.setBackground(getResources().getDrawable(R.drawable.rounded_accent_left_side));
        }

    }


    private void getData() {

        MainActivity.loadingDialog.show();


        // The insertion-ordered map keeps the parameters in the order they are put.
        HashMap<String, String> params = new LinkedHashMap<>();

        params.put("SPname", "MobApp.get_exams_table");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        params.put("@lang", MyTools.getLang(getActivity()));

        Call<ExamsTableModel> call = Webservice.getInstance(getActivity()).getApi().getExamsTable(params);

        call.enqueue(new Callback<ExamsTableModel>() {
            @Override
            public void onResponse(Call<ExamsTableModel> call, Response<ExamsTableModel> response) {

                // An empty exam list leaves both the notes and the list untouched and shows no
                // message.
                if (response.body() != null && response.body().examsTable.size() > 0) {

                    tvNotes.setText(notes(response.body().examsTable));

                    examsTableAdapter = new ExamsTableAdapter(response.body().examsTable, getActivity());
                    rcvData.setAdapter(examsTableAdapter);

                }

                MainActivity.loadingDialog.dismiss();

                // This runs for any non-null body, even an empty table, and takes the first
                // lastupdate entry.
                if (response.body() != null)
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);

            }


            @Override
            public void onFailure(Call<ExamsTableModel> call, Throwable t) {

                MainActivity.loadingDialog.dismiss();

                // A network-level IOException gets the no-internet text and anything else the
                // generic error. isAdded guards getResources against a detached fragment.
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


    // Joins the notes of all exams, each on its own line
    private String notes(List<ExamsTableModel.ExamsTable> examsTableList){

        // Every note is prefixed with a newline, so the result starts with one. For example, notes
        // "A" and "B" give "\nA\nB", and an empty list gives "".
        String notes = "";

        for(int  i = 0; i<examsTableList.size(); i++){
            notes = notes + "\n" + examsTableList.get(i).notes;
        }

        return notes;
    }


}
