/*
 * Shows the school's about page for the current student. It reuses the about-app layout, the
 * aboutApp endpoint and AboutAppModel, but calls the about_school procedure. It sends the language
 * and the student id kept in shared storage under studentId. The first returned row fills the
 * header, details and image. The shared loading dialog is dismissed on every response or failure,
 * and a non-null body's first last-update time is passed to MainActivity.handleConnection.
 */
package app.welnotra.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.AboutAppModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutSchool extends Fragment {
    View rootView;
    CustomTextView tvHeader, tvDetails;
    ImageView ivAboutApp;

    public AboutSchool() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_about_app, container, false);
        // This runs after inflate because it searches rootView, and it starts the request once the
        // views are found.
        initializeDesign();
        return rootView;
    }


    private void initializeDesign() {
        tvHeader = (CustomTextView) rootView.findViewById(R.id.tv_about_app_header);
        tvDetails = (CustomTextView) rootView.findViewById(R.id.tv_about_app_details);
        ivAboutApp = (ImageView) rootView.findViewById(R.id.image_about_app);
        getData();
    }

    private void getData() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> map = new LinkedHashMap<>();
        // Insertion order is kept by the LinkedHashMap, so the parameters go out as SPname, @lang,
        // then @studentid.
        map.put("SPname", "MobApp.about_school");
        map.put("@lang", MyTools.getLang(getActivity()));
        map.put("@studentid", MyTools.getShared(getActivity(), "studentId"));
        Webservice.getInstance(getActivity()).getApi().aboutApp(map).enqueue(new Callback<AboutAppModel>() {
            @Override
            public void onResponse(Call<AboutAppModel> call, Response<AboutAppModel> response) {
                if (response.body() != null) {
                    // Only the first table row is read, and an empty table leaves the inflated
                    // views unchanged.
                    if (response.body().table.size() > 0) {
                        tvHeader.setText("" + response.body().table.get(0).title);
                        tvDetails.setText("" + response.body().table.get(0).details);
                        MyTools.loadImage(ivAboutApp, response.body().table.get(0).pic);

                    }
                }
                MainActivity.loadingDialog.dismiss();
                if (response.body() != null) {
                    // This needs at least one lastupdate row, and it runs even when the table was
                    // empty.
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                }


            }

            @Override
            public void onFailure(Call<AboutAppModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();

                // An IOException gets the no-internet toast, and any other throwable gets the
                // generic error toast.
                if (t instanceof IOException) {
                    // isAdded guards getActivity and getResources, which need the fragment
                    // attached when the callback arrives.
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
