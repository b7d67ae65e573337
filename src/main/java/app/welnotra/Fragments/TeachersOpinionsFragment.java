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
import app.welnotra.Adapters.TeacherOpinionAdapter;
import app.welnotra.Models.TeachersOpinionsModel;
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

/**
 * Lists the subjects that have teachers' opinions; tapping one shows that subject's opinions in
 * the same list.
 */
public class TeachersOpinionsFragment extends Fragment {

    View rootView;
    RecyclerView rcvData;
    StringItemAdapter stringItemAdapter;
    TeacherOpinionAdapter teacherOpinionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_teachers_opinions, container, false);
        initializeDesign();
        return rootView;
    }

    private void initializeDesign() {
        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_teachers_opinions);
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        getData();
    }

    private void getData() {
        MainActivity.loadingDialog.show();
        // LinkedHashMap keeps the procedure name first in the request.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_opinions_subjects");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        params.put("@lang", MyTools.getLang(getActivity()));

        Webservice.getInstance(getActivity()).getApi().getTeachersOpinions(params).enqueue(new Callback<TeachersOpinionsModel>() {
            @Override
            public void onResponse(Call<TeachersOpinionsModel> call, final Response<TeachersOpinionsModel> response) {
                if (response.body() != null && isAdded()) {
                    if (response.body().state.size() > 0 && response.body().state.get(0).state.equals("success")) {
                        // Position i holds subject i, so the click position maps back to the subject.
                        String[] list = new String[response.body().opinionsSubjects.size()];
                        for (int i = 0; i < response.body().opinionsSubjects.size(); i++) {
                            list[i] = response.body().opinionsSubjects.get(i).subjectname;
                        }
                        stringItemAdapter = new StringItemAdapter(list, getActivity(), new RecyclerViewClickListener() {
                            @Override
                            public void recyclerViewListClicked(View v, int position) {
                                getOpinions(response.body().opinionsSubjects.get(position).pkSubjectid);
                            }
                        });
                        rcvData.setAdapter(stringItemAdapter);
                    } else {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                }
                MainActivity.loadingDialog.dismiss();
                if (response.body() != null && isAdded()) {
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                }
            }

            @Override
            public void onFailure(Call<TeachersOpinionsModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                showFailure(t);
            }
        });
    }

    // The chosen subject's opinions replace the subjects in the list.
    private void getOpinions(Integer subjectId) {
        MainActivity.loadingDialog.show();
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("SPname", "MobApp.get_teacher_opinions");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        params.put("@subject_id", String.valueOf(subjectId));
        params.put("@lang", MyTools.getLang(getActivity()));

        Webservice.getInstance(getActivity()).getApi().getTeachersOpinionInSubjects(params).enqueue(new Callback<TeachersOpinionsModel>() {
            @Override
            public void onResponse(Call<TeachersOpinionsModel> call, Response<TeachersOpinionsModel> response) {
                if (response.body() != null && isAdded()) {
                    if (response.body().state.size() > 0 && response.body().state.get(0).state.equals("success")) {
                        teacherOpinionAdapter = new TeacherOpinionAdapter(response.body().teacherOpinions, getActivity());
                        rcvData.setAdapter(teacherOpinionAdapter);
                    } else {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                }
                MainActivity.loadingDialog.dismiss();
                if (response.body() != null && isAdded()) {
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                }
            }

            @Override
            public void onFailure(Call<TeachersOpinionsModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                showFailure(t);
            }
        });
    }

    // Connection errors give the no-internet message, others the generic one.
    private void showFailure(Throwable t) {
        if (!isAdded())
            return;
        if (t instanceof IOException) {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        }
    }
}
