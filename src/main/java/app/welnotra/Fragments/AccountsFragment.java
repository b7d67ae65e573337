/*
 * Lists the current student's accounts by title and opens AccountsDetailsFragment for the tapped
 * one. initializeDesign sends the request with the stored student id and language. When the first
 * state entry of the reply says "success", the titles are copied into a String array for a
 * StringItemAdapter. The click listener reads the same captured response at tap time and passes
 * the account's id and title in a bundle; that is where AccountsDetailsFragment gets its
 * "accountsId". The loading dialog is shown before the call and dismissed in both callbacks.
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
import app.welnotra.Models.AccountsModel;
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

public class AccountsFragment extends Fragment {

    View rootView;
    RecyclerView rcvData;
    StringItemAdapter stringItemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accounts, container, false);


        initializeDesign();
        return rootView;
    }

    private void initializeDesign(){



        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_accounts_collection);

        // The layout manager is set before getData, so the adapter assigned later in onResponse
        // has something to lay out its rows.
        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        getData();
    }

    private void getData(){
        MainActivity.loadingDialog.show();
        HashMap<String,String> params = new LinkedHashMap<>();
        // Only SPname, @student_id and @lang are sent; unlike the details call, there is no
        // account id.
        params.put("SPname","MobApp.get_accounts");
        params.put("@student_id", MyTools.getShared(getActivity(),"studentId"));
        params.put("@lang", MyTools.getLang(getActivity()));

        Call<AccountsModel> accountsModelCall = Webservice.getInstance(getActivity()).getApi().getAccounts(params);

        accountsModelCall.enqueue(new Callback<AccountsModel>() {
            @Override
            public void onResponse(Call<AccountsModel> call, Response<AccountsModel> response) {
                if(response.body()!=null) {
                    // Here state is a list, and its first element carries the status string.
                    if(response.body().state.size()>0){
                        if(response.body().state.get(0).state.equals("success")) {
                            // The adapter is built only while the fragment is attached, because
                            // getActivity serves as its context and as the navigation host for
                            // clicks.
                            if(isAdded()){

                                // Titles are copied by index, so list[i] matches accounts.get(i);
                                // with three accounts the array has length 3, and a click at
                                // position 2 refers to accounts.get(2).
                                String[] list = new String[response.body().accounts.size()];

                                for (int i = 0; i< response.body().accounts.size(); i++){
                                    list[i] = response.body().accounts.get(i).title;
                                }

                            stringItemAdapter = new StringItemAdapter(list, getActivity(), new RecyclerViewClickListener() {
                                @Override
                                public void recyclerViewListClicked(View v, int position) {
                                    Bundle bundle = new Bundle();
                                    // The numeric id is turned into a string because
                                    // AccountsDetailsFragment reads it with
                                    // getString("accountsId", "") and sends it as @account_id.
                                    bundle.putString("accountsId",String.valueOf(response.body().accounts.get(position).id));
                                    bundle.putString("accountsName",response.body().accounts.get(position).title);
                                    MyTools.replaceFragmentStack(getActivity(),new AccountsDetailsFragment(),bundle,R.id.frame_container);
                                }
                            });
                            rcvData.setAdapter(stringItemAdapter);

                            }
                        }
                    }
                }
                // The dialog is dismissed on every response, whether or not the list was filled.
                MainActivity.loadingDialog.dismiss();
                if(response.body()!=null) {
                    // The first lastupdate entry's datetime goes to handleConnection whenever a
                    // body exists.
                    MainActivity.handleConnection(getActivity(),response.body().lastupdate.get(0).datetime);
                }
            }

            @Override
            public void onFailure(Call<AccountsModel> call, Throwable t) {
                // Network I/O failures show no_internet and other errors show error_occurred, each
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
