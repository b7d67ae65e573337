/*
 * Lists the school days of the current student's timetable and opens ClassScheduleFragment for the
 * tapped day. The get_time_table call sends the stored student id and language. When the first
 * state entry of the reply says "success", each timeTable entry's day is copied into a String
 * array for a StringItemAdapter. The click handler reads the captured response at tap time and
 * passes the day's id and name in a bundle; the next screen shows the day and queries by
 * "dayName". MainActivity.loadingDialog is shown before the call and dismissed in both callbacks.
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
import app.welnotra.Models.DaysModel;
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

public class DailySchoolScheduleFragment extends Fragment {

    View rootView;
    RecyclerView rcvData;
    StringItemAdapter stringItemAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily_school_schedule, container, false);


        initializeDesign();
        return rootView;
    }

    private void initializeDesign(){



        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_daily_school_schedule);

        // The layout manager is set before the request so that the adapter assigned in onResponse
        // can lay out its rows.
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        getData();
    }

    private void getData(){
        MainActivity.loadingDialog.show();
        HashMap<String,String> params = new LinkedHashMap<>();
        params.put("SPname","MobApp.get_time_table");
        params.put("@student_id", MyTools.getShared(getActivity(),"studentId"));
        // These keys follow the SPname and @student_id style, unlike the lowercase keys
        // ClassScheduleFragment sends.
        params.put("@lang", MyTools.getLang(getActivity()));

        Call<DaysModel> daysModelCall = Webservice.getInstance(getActivity()).getApi().getDays(params);

        daysModelCall.enqueue(new Callback<DaysModel>() {
            @Override
            public void onResponse(Call<DaysModel> call, Response<DaysModel> response) {
                if(response.body()!=null) {
                    if(response.body().state.size()>0){
                        if(response.body().state.get(0).state.equals("success")) {
                            // The adapter and its navigation need getActivity, so the list is
                            // built only while the fragment is attached.
                            if(isAdded()){

                                // Days are copied by index, so list[i] matches timeTable.get(i);
                                // if the timetable holds five days, a tap at position 0 opens
                                // timeTable.get(0).
                                String[] list = new String[response.body().timeTable.size()];

                                for (int i = 0; i< response.body().timeTable.size(); i++){
                                    list[i] = response.body().timeTable.get(i).day;
                                }

                                stringItemAdapter = new StringItemAdapter(list, getActivity(), new RecyclerViewClickListener() {
                                    @Override
                                    public void recyclerViewListClicked(View v, int position) {
                                        Bundle bundle = new Bundle();
                                        // The id is converted with String.valueOf because the
                                        // bundle carries strings; ClassScheduleFragment reads
                                        // "dayName", not this key.
                                        bundle.putString("dayId",String.valueOf(response.body().timeTable.get(position).id));
                                        // This name becomes both the tvDay label and the @day
                                        // parameter on the next screen.
                                        bundle.putString("dayName",response.body().timeTable.get(position).day);
                                        MyTools.replaceFragmentStack(getActivity(),new ClassScheduleFragment(),bundle,R.id.frame_container);
                                    }
                                });
                                rcvData.setAdapter(stringItemAdapter);

                            }
                        }
                    }
                }
                // The dialog is dismissed on every response, whether or not the list was built.
                MainActivity.loadingDialog.dismiss();
                if(response.body()!=null) {
                    // The first lastupdate entry's datetime goes to handleConnection whenever a
                    // body exists.
                    MainActivity.handleConnection(getActivity(),response.body().lastupdate.get(0).datetime);
                }
            }

            @Override
            public void onFailure(Call<DaysModel> call, Throwable t) {
                // The dialog is closed first; the toast then distinguishes I/O failures
                // (no_internet) from all others (error_occurred).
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
