/*
 * Shows the home menu as a three-column grid of pages that the server returns for the student.
 * initializeDesign may record a pending pageId from the arguments. getData then fetches the menu,
 * stores it in preferences and calls setAdapter to build one HomeModel per entry. If a pending
 * pageId matches an entry, handlePages opens that page at once and the grid is not built.
 * Otherwise taps on grid items go through handlePages. Ids 0–9 open fixed screens, and any other
 * id either opens OtherList or fetches notifications filtered by that id.
 */
package app.welnotra.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.welnotra.Activities.MainActivity;
import app.welnotra.Adapters.HomeItemsAdapter;
import app.welnotra.Models.HomeBooleanModels;
import app.welnotra.Models.HomeModel;
import app.welnotra.Models.NotificationsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.Utils.RecyclerViewClickListener;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment {

    View rootView;

    RecyclerView rcvData;

    HomeItemsAdapter homeItemsAdapter;

    HomeModel homeModel;
    List<HomeModel> homeModels;

    HomeBooleanModels homeBooleanModels;

    /**
     * Together with pageId, holds a pending jump requested through the arguments; both are cleared
     * once the jump is made.
     */
    boolean notification = false;

    /**
     * -1 means no pending page.
     */
    int pageId = -1;


    public static final Integer[] imagesHome = {
            R.drawable.img_exam_result,
            R.drawable.img_absence,
            R.drawable.img_notifications,
            R.drawable.img_subject_table,
            R.drawable.img_teacher_opinions,
            R.drawable.img_get_opinion,
            R.drawable.img_accounts,
            R.drawable.img_exams_table,
            R.drawable.img_exams_table,
            R.drawable.img_exams_table,
    };


    public Home() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        initializeDesign();

        return rootView;
    }


    private void initializeDesign(){

        rcvData = (RecyclerView)rootView.findViewById(R.id.rcv_home_frag);

        // The grid lays items out three per row.
        rcvData.setLayoutManager(new GridLayoutManager(getActivity(), 3));


        // Opened from a notification: remember which page to jump to once the items load
        if(getArguments()!= null && getArguments().containsKey("pageId") && getArguments().getInt("pageId", -1) != -1){

            // An argument equal to -1 counts as absent, so -1 stays reserved as the no-page value.
            notification = true;
            pageId = getArguments().getInt("pageId", -1);
            Log.d("onCreate: ","1 "+ pageId);

        }

        // Called on every view creation, so the menu is fetched again whenever the fragment's view
        // is rebuilt.
        getData();

    }


    private void setAdapter(){


        // The list is rebuilt from scratch, with one item per server entry in the server's order.
        // That keeps list positions equal to table positions, which the fallback in handlePages
        // relies on.
        homeModels = new ArrayList<>();


        // Each item's id is its server id, so handlePages opens the page the server gave it
        // wherever it stands in the list.
        for(int i = 0; i < homeBooleanModels.table.size(); i++){

            String name;

            // The language is checked for each entry: "ar" uses namear and every other language
            // uses name.
            if(MyTools.getCurrentLanguage(getActivity()).equals("ar"))
                name = homeBooleanModels.table.get(i).namear;
            else
                name = homeBooleanModels.table.get(i).name;


            HomeModel homeModel = new HomeModel(name, homeBooleanModels.table.get(i).id, homeBooleanModels.table.get(i).icon);

            homeModels.add(homeModel);

            if(notification){

                // Since exactly one item is added per pass, homeModels.get(i) is the item just
                // added.
                Log.d("setAdapter: ", pageId + "  getId " + homeModels.get(i).getId());

                // On a match, the flags are reset and the pageId argument is removed before
                // returning. A rebuilt view therefore does not jump again. The return skips
                // creating the adapter, so the grid is not filled on this pass.
                if(pageId == homeBooleanModels.table.get(i).id){
                    handlePages(homeBooleanModels.table.get(i).id, i);
                    notification = false;
                    pageId = -1;
                    getArguments().remove("pageId");
                    return;
                }

            }

        }

        homeItemsAdapter = new HomeItemsAdapter(homeModels, getActivity(), new RecyclerViewClickListener() {
            @Override
            public void recyclerViewListClicked(View v, int position) {

                // The id comes from the tapped item, and the position is passed on so the fallback
                // can read the matching server entry.
                handlePages(homeModels.get(position).getId(), position);

            }
        });
        rcvData.setAdapter(homeItemsAdapter);

    }


    /**
     * Ids 0–9 map to fixed screens. Any other id falls back to the server entry at the given
     * position: it opens OtherList when otherlist is non-zero, and otherwise fetches
     * notifications filtered by that entry's id.
     */
    private void handlePages(int id, int position){
        Log.d("onResponse: ", "id "+ id);

        // Ids 0 and 1 and the OtherList case go through replaceFragmentStack; ids 2–9 go through
        // replaceFragment.
        if(id == 0)
            MyTools.replaceFragmentStack(getActivity(), new Notifications(), null , R.id.frame_container);
        else if(id == 1)
            MyTools.replaceFragmentStack(getActivity(), new AbsenceDetailsFragment(), null , R.id.frame_container);
        else if(id == 2)
            MyTools.replaceFragment(getActivity(), new ExamResults(), null , R.id.frame_container);
        else if(id == 3)
            MyTools.replaceFragment(getActivity(), new PreviousPolls(), null , R.id.frame_container);
        else if(id == 4)
            MyTools.replaceFragment(getActivity(), new TeachersOpinionsFragment(), null , R.id.frame_container);
        else if(id == 5)
            MyTools.replaceFragment(getActivity(), new DailySchoolScheduleFragment(), null , R.id.frame_container);
        else if(id == 6)
            MyTools.replaceFragment(getActivity(), new Dates(), null , R.id.frame_container);
        else if(id == 7)
            MyTools.replaceFragment(getActivity(), new ExamsTable(), null , R.id.frame_container);
        else if(id == 8)
            MyTools.replaceFragment(getActivity(), new AccountsFragment(), null , R.id.frame_container);
        else if(id == 9)
            MyTools.replaceFragment(getActivity(), new ComplaitnsAndSuggestions(), null , R.id.frame_container);
        else {
            Bundle bundle = new Bundle();
            // The id comes from the table entry at position, not from the id argument. Both are
            // the same when the position and id come from the same item.
            bundle.putInt("menuId", homeBooleanModels.table.get(position).id);
            // An entry with otherlist 0 is opened as a notification filter. For example, id 12 is
            // sent as "12" in @FilterIDs.
            if(homeBooleanModels.table.get(position).otherlist == 0)
                getData(String.valueOf(homeBooleanModels.table.get(position).id));
            else
                MyTools.replaceFragmentStack(getActivity(), new OtherList(), bundle , R.id.frame_container);
        }


    }


    private void getData() {

        MainActivity.loadingDialog.show();


        HashMap<String, String> params = new LinkedHashMap<>();

        // The menu request sends only the student id; the grid's language is chosen locally from
        // the name and namear fields of each entry.
        params.put("SPname", "dbo.MobApp_UserPagesNew");
        params.put("@Pk_studentid", MyTools.getShared(getActivity(), "studentId"));

        Call<HomeBooleanModels> call = Webservice.getInstance(getActivity()).getApi().getHomeItems(params);

        call.enqueue(new Callback<HomeBooleanModels>() {
            @Override
            public void onResponse(Call<HomeBooleanModels> call, Response<HomeBooleanModels> response) {

                if (response.body() != null) {

                    // The body is kept even when the fragment is detached. Only the steps below
                    // need an attached activity.
                    homeBooleanModels = response.body();

                    // Storing the menu list and building the grid need an attached activity for
                    // the preferences, the language and the adapter context.
                    if(isAdded()){
                        MyTools.storeArayList(getActivity(), homeBooleanModels.table, "homeBooleanModels");
                        setAdapter();

                        // Runs even when setAdapter returned early to jump to a pending page.
                        MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);
                    }

                }

                // Closed for any reply, with or without a body.
                MainActivity.loadingDialog.dismiss();

            }


            @Override
            public void onFailure(Call<HomeBooleanModels> call, Throwable t) {

                MainActivity.loadingDialog.dismiss();

                // A network-level IOException gets the no-internet text and anything else the
                // generic error, and each is shown only while the fragment is attached.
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


    /**
     * Loads notifications for one menu filter and opens only the first one returned.
     * "no_notifications" shows a toast; any other state, or success with none, does nothing.
     */
    private void getData(String filterId) {

        MainActivity.loadingDialog.show();


        HashMap<String, String> params = new LinkedHashMap<>();

        params.put("SPname", "MobApp.get_notificationsnew");
        params.put("@student_id", MyTools.getShared(getActivity(), "studentId"));
        params.put("@FilterIDs", filterId);
        params.put("@lang", MyTools.getLang(getActivity()));

        Call<NotificationsModel> call = Webservice.getInstance(getActivity()).getApi().getNotifications(params);
        call.enqueue(new Callback<NotificationsModel>() {


            @Override
            public void onResponse(Call<NotificationsModel> call, Response<NotificationsModel> response) {

                Log.d("onResponse: ", "1");

                // isAdded is checked before getActivity and getResources are used below. The size
                // check guards the get(0) calls on state.
                if (response.body() != null && isAdded() && response.body().state.size() > 0) {

                    Bundle bundle = new Bundle();

                    if (response.body().state.get(0).state.equals("success") && response.body().notifications.size() > 0) {

                        Log.d("onResponse: ", "2");

                        // The first notification is passed whole to the Notification screen under
                        // the "notification" key.
                        bundle.putSerializable("notification", response.body().notifications.get(0));

                        MyTools.replaceFragmentStack(getActivity(), new Notification(), bundle , R.id.frame_container);



                    } else if (response.body().state.get(0).state.equals("no_notifications")) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.no_data) + "", Toast.LENGTH_SHORT).show();

                    }

                }

                MainActivity.loadingDialog.dismiss();

                // Called for any non-null body while attached, whatever the state, after the
                // dialog is closed.
                if (response.body() != null && isAdded())
                    MainActivity.handleConnection(getActivity(), response.body().lastupdate.get(0).datetime);

            }


            @Override
            public void onFailure(Call<NotificationsModel> call, Throwable t) {

                Log.d("onResponse: ", "fail");

                MainActivity.loadingDialog.dismiss();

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
}
