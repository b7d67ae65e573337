/*
 * Lets the student view, add and remove follower phone numbers. initializeDesign loads the saved
 * country list, binds the views, starts getSubscribers and wires the add button and country
 * picker. Adding and deleting both go through setDialog, which builds a yes/no dialog stored in
 * the dialog field. Its yes callback calls addSubscribers or deleteSubscribers, and a successful
 * reply to either reloads the list through getSubscribers. The mobile and dialog fields are shared
 * state that each tap overwrites, so the dialog shown is the one most recently built.
 */
package app.welnotra.Fragments;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Adapters.SubscribersAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.CountriesModel;
import app.welnotra.Models.SubscribersModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.RecyclerViewClickListener;
import app.welnotra.Utils.TwoButtonsListener;
import app.welnotra.WebServices.Webservice;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribersMangment extends Fragment {

    View rootView;
    RecyclerView rcvSubscribers;
    SubscribersAdapter subscribersAdapter;
    AppCompatEditText etNumber;
    ImageView btnSubscribe;
    CustomTextView tvStudentName;
    CustomTextView tvCountry;
    /**
     * setDialog rebuilds this on every call, so the yes and no callbacks dismiss whichever dialog
     * was built last.
     */
    Dialog dialog;
    /**
     * The last full number built by the add button: the country code digits followed by the typed
     * number.
     */
    String mobile = "0";
    /**
     * Read from stored preferences in initializeDesign. List positions also serve as popup menu
     * item ids.
     */
    List<CountriesModel.Country> countries;
    /**
     * Written by the popup choice alongside tvCountry's text.
     */
    String pickedCountryCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_subscribers_mangment, container, false);

        initializeDesign();

        return rootView;
    }

    private void initializeDesign() {

        // The anonymous TypeToken subclass captures the generic List type, so getObjList receives
        // the full element type.
        Type listType = new TypeToken<List<CountriesModel.Country>>() {
        }.getType();
        countries = MyTools.getObjList(getActivity(), "countries", listType);

        rcvSubscribers = (RecyclerView) rootView.findViewById(R.id.rcv_subscribers_mangment);
        tvCountry = (CustomTextView) rootView.findViewById(R.id.tv_subscribers_mangment_code);
        etNumber = (AppCompatEditText) rootView.findViewById(R.id.et_subscribers_mangment_add_number);
        tvStudentName = (CustomTextView) rootView.findViewById(R.id.tv_subscribers_mangment_student_name);
        btnSubscribe = (ImageView) rootView.findViewById(R.id.btn_subscribers_mangment_add_follower);
        rcvSubscribers.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Concatenating with "" turns a missing stored name into the text "null" instead of
        // passing null to setText.
        tvStudentName.setText(MyTools.getShared(getActivity(), "studentName") + "");
        getSubscribers();


        clickListeners();
        // The code label uses the bundled English font, loaded from assets each time the view is
        // built.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font_english.ttf");
        tvCountry.setTypeface(typeface);
        // The first stored country's code is the default shown until the user picks another from
        // the popup.
        tvCountry.setText(countries.get(0).code + "");
    }

    private void clickListeners() {
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // country code without the leading '+', followed by the entered number
                mobile = tvCountry.getText().toString().replace("+", "") + etNumber.getText().toString();
                // The field is cleared here, but mobile already holds the number. For example,
                // label "+12" and typed "345" give "12345", while an empty field gives just "12".
                etNumber.setText("");
                // The dialog is built even for empty input. It is only shown in the else branch
                // below.
                setDialog(true, "" + getResources().getString(R.string.confirm),
                        "" + getResources().getString(R.string.add_number, mobile,
                                MyTools.getShared(getActivity(), "studentName")), mobile);

                // mobile includes the country code, so nothing was typed when it is the code alone.
                if (mobile.equals(tvCountry.getText().toString().replace("+", ""))) {
                    // The error is shown on the now-cleared field, and no request is sent.
                    etNumber.setError("" + getResources().getString(R.string.invaild_input));
                } else {
                    dialog.show();
                }
            }
        });
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }


    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v, Gravity.BOTTOM);//Creating the instance of PopupMenu
        for (int i = 0; i < countries.size(); i++) {
            // Each item's id is its index in countries and its title is that country's code, so
            // the click handler can map back to the list.
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, countries.get(i).code);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                pickedCountryCode = countries.get(item.getItemId()).code;
                // tvCountry's text is what the add button later reads, so the picked code is
                // applied from here.
                tvCountry.setText("" + item.getTitle());
                return false;
            }
        });//closing the setOnMenuItemClickListener
        popup.show();//showing popup menu
    }

    private void getSubscribers() {
        MainActivity.loadingDialog.show();
        HashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("SPname", "MobApp.get_followers");
        // Unlike the list screens, this request sends no @lang.
        fields.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        Webservice.getInstance(getActivity()).getApi().getSubscribers
                (fields).enqueue(new Callback<SubscribersModel>() {
            @Override
            public void onResponse(Call<SubscribersModel> call, final Response<SubscribersModel> response) {

                // Only state.get(0) is checked here, and this reply's lastupdate is not read.
                if (response.body() != null && response.body().state.size() > 0 && response.body().state.get(0).state.equals("success")) {
                    // Each row tap builds a delete dialog for that row's phone. response is final,
                    // so the callback reads the same followers list the adapter shows.
                    subscribersAdapter = new SubscribersAdapter(response.body().followers, getActivity(),
                            new RecyclerViewClickListener() {
                                @Override
                                public void recyclerViewListClicked(View v, int position) {
                                    setDialog(false, "" + getResources().getString(R.string.confirm),
                                            "" + getResources().getString(R.string.delete_number,
                                                    response.body().followers.get(position).phone,
                                                    MyTools.getShared(getActivity(), "studentName")),
                                            response.body().followers.get(position).phone);
                                    dialog.show();
                                }
                            });
                    rcvSubscribers.setAdapter(subscribersAdapter);
                }
                // Closed on every response. A failed state only leaves the previous adapter, if
                // any, in place.
                MainActivity.loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<SubscribersModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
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

    private void addSubscribers(final String phone) {
        MainActivity.loadingDialog.show();
        HashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("spname", "MobApp.add_follower");
        fields.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        fields.put("@phonenumber", phone);
        Webservice.getInstance(getActivity()).getApi().addSubscribers
                (fields).enqueue(new Callback<SubscribersModel>() {
            @Override
            public void onResponse(Call<SubscribersModel> call, final Response<SubscribersModel> response) {
                // Dismissed first, so the reload below keeps its own loading dialog.
                MainActivity.loadingDialog.dismiss();
                // A missing body and a non-success state both end in the generic error toast,
                // shown only while the fragment is attached.
                if (response.body() != null && isAdded()) {
                    if (response.body().state.size() > 0 && response.body().state.get(0).state.equals("success")) {
                        getSubscribers();
                    } else
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                } else if (isAdded())
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<SubscribersModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                // Only IOException failures get a toast here. Any other failure just closes the
                // loading dialog.
                if (t instanceof IOException) {
                    if (isAdded())
                        Toast.makeText(getActivity(), "" + getResources().
                                getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the delete_follower procedure with the same student id and phone fields as the add
     * path, then reloads the list on success.
     */
    private void deleteSubscribers(final String phone) {
        MainActivity.loadingDialog.show();
        HashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("spname", "MobApp.delete_follower");
        fields.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        fields.put("@phonenumber", phone);
        Webservice.getInstance(getActivity()).getApi().addSubscribers
                (fields).enqueue(new Callback<SubscribersModel>() {
            @Override
            public void onResponse(Call<SubscribersModel> call, final Response<SubscribersModel> response) {
                MainActivity.loadingDialog.dismiss();
                if (response.body() != null && isAdded()) {
                    if (response.body().state.size() > 0 && response.body().state.get(0).state.equals("success")) {
                        getSubscribers();
                    } else
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                } else if (isAdded())
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();


                // Runs after either branch above, so the first lastupdate datetime is passed on
                // whatever state came back, provided a body exists.
                if (response.body() != null && isAdded()) {
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                }
            }

            @Override
            public void onFailure(Call<SubscribersModel> call, Throwable t) {
                MainActivity.loadingDialog.dismiss();
                if (t instanceof IOException) {
                    if (isAdded())
                        Toast.makeText(getActivity(), "" + getResources().
                                getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * add chooses which request yes sends. phone is captured as final, so the callback uses the
     * number from when the dialog was built, not a later value of mobile.
     */
    private void setDialog(final boolean add, String title, String msg, final String phone) {
        dialog = MyTools.twoButtonDialog(getActivity(), title, msg, new TwoButtonsListener() {
            @Override
            public void yes() {
                if (add)
                    addSubscribers(phone);
                else
                    deleteSubscribers(phone);
                // The request is enqueued before this dismiss, so its loading dialog is already
                // showing when the confirm dialog closes.
                dialog.dismiss();
            }

            @Override
            public void no() {
                dialog.dismiss();

            }
        });
    }
}
