/*
 * Shows the lectures of one school day for the current student. The day name comes from the
 * arguments key "dayName", set by DailySchoolScheduleFragment. It is shown in tvDay and also sent
 * as @day to the getlectures procedure. When the first state entry of the reply says "success",
 * timeTableDetails feeds a ClassScheduleAdapter in the RecyclerView. The
 * MainActivity.loadingDialog used by the other screens is shown before the call and dismissed in
 * each callback.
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
import app.welnotra.Adapters.ClassScheduleAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.DaysModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassScheduleFragment extends Fragment {


    RecyclerView rcvData;
    ClassScheduleAdapter classScheduleAdapter;
    View rootView;
    /**
     * Header labels for the student name, the day, and the class and teacher column headings.
     */
    CustomTextView tvStudentName,
             tvDay
    , tvClass ,tvTeacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_class_schedule, container, false);
        initializeDesign();
        return rootView;
    }

    private void initializeDesign(){

        tvStudentName = (CustomTextView) rootView.findViewById(R.id.tv_class_schedule_student_name) ;
        tvDay=(CustomTextView) rootView.findViewById(R.id.tv_class_schedule_day) ;
        tvClass=(CustomTextView) rootView.findViewById(R.id.tv_class_schedule_class) ;


        tvTeacher =(CustomTextView) rootView.findViewById(R.id.tv_class_schedule_teacher) ;



        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_class_schedule);

        // The layout manager is attached before any adapter arrives from getData.
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A missing "dayName" shows an empty label; the same lookup in getData sends it as @day,
        // so the request then asks for an empty day.
        tvDay.setText(""+getArguments().getString("dayName",""));
        tvStudentName.setText(""+MyTools.getShared(getActivity(),"studentName"));
        // getData only queues the request, so calling it before the language check does not hold
        // up the header setup below.
        getData();

        // For "ar", the teacher heading gets the left-side rounded background and the class
        // heading the right-side one.
        if(MyTools.getCurrentLanguage(getActivity()).equals("ar")){

            tvTeacher.setBackground(getResources().getDrawable(R.drawable.rounded_accent_left_side));
            tvClass.setBackground(getResources().getDrawable(R.drawable.rounded_accent_right_side));
        }
    }

    private void getData(){
        MainActivity.loadingDialog.show();
        // This procedure's keys are "spname" and "@studentid", unlike the "SPname" and
        // "@student_id" used by most other screens.
        HashMap<String,String> params = new LinkedHashMap<>();
        params.put("spname","MobApp.getlectures");
        params.put("@studentid", MyTools.getShared(getActivity(),"studentId"));
        // @day carries the day's name, not the "dayId" that the caller also puts in the bundle.
        params.put("@day", getArguments().getString("dayName",""));
        params.put("@lang", MyTools.getLang(getActivity()));

        Call<DaysModel> daysModelCall = Webservice.getInstance(getActivity()).getApi().getDaysScheduele(params);

        daysModelCall.enqueue(new Callback<DaysModel>() {
            @Override
            public void onResponse(Call<DaysModel> call, Response<DaysModel> response) {
                if(response.body()!=null) {
                    // A non-empty state list whose first element is "success" is the only case
                    // that fills the list.
                    if(response.body().state.size()>0){
                        if(response.body().state.get(0).state.equals("success")) {
                            // No filtering happens here; the rows are whatever the procedure
                            // returned for @day.
                            classScheduleAdapter = new ClassScheduleAdapter(response.body().timeTableDetails, getActivity());
                            rcvData.setAdapter(classScheduleAdapter);



                        }
                    }
                }
                // The dialog is dismissed on every response, including non-success ones.
                MainActivity.loadingDialog.dismiss();
                if(response.body()!=null) {
                    // The first lastupdate entry's datetime goes to handleConnection whenever a
                    // body exists.
                    MainActivity.handleConnection(getActivity(),response.body().lastupdate.get(0).datetime);
                }
            }

            @Override
            public void onFailure(Call<DaysModel> call, Throwable t) {
                // IOException shows no_internet and any other throwable shows error_occurred, each
                // only while the fragment is attached.
                MainActivity.loadingDialog.dismiss();

                if(t instanceof IOException){
                    if(isAdded()){
                        Toast.makeText(getActivity(),""+getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }else{
                    if(isAdded()){
                        Toast.makeText(getActivity(),""+getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } );
    }


}
