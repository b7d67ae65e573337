/*
 * Shows the fee breakdown for one account of the current student. onCreateView inflates the
 * layout, binds the text views and list, and starts the request straight away. The account id
 * comes from the fragment arguments under "accountsId", which AccountsFragment puts there when a
 * row is tapped; the student id and name come from MyTools.getShared. When the first
 * accountsDetails entry of the reply says "success", its five figures fill the header labels and
 * accountDetailIs feeds an AccountsAdapter. The shared MainActivity.loadingDialog is shown before
 * the call and dismissed in both callbacks.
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
import app.welnotra.Adapters.AccountsAdapter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.AccountsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountsDetailsFragment extends Fragment {


    RecyclerView rcvData;
    AccountsAdapter accountsAdapter;
    View rootView;
    /**
     * Header labels for the totals; tvRemain is bound to the view with id
     * tv_calculation_details_rest rather than to an accounts_details id.
     */
    CustomTextView tvStudentName,
            tvInvoke
    , tvTotal ,tvAfterDiscount,tvDiscount,tvTotalPaid,tvRemain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accounts_details, container, false);


        // rootView must be assigned first, because every findViewById in initializeDesign goes
        // through that field.
        initializeDesign();
        return rootView;
    }

    private void initializeDesign(){

        tvStudentName = (CustomTextView) rootView.findViewById(R.id.tv_accounts_details_student_name) ;
        tvTotal=(CustomTextView) rootView.findViewById(R.id.tv_accounts_details_total) ;
        tvAfterDiscount=(CustomTextView) rootView.findViewById(R.id.tv_accounts_details_after_discount) ;
        tvDiscount=(CustomTextView) rootView.findViewById(R.id.tv_accounts_details_discount) ;
        tvTotalPaid =(CustomTextView) rootView.findViewById(R.id.tv_accounts_details_total_paied) ;
        tvInvoke =(CustomTextView) rootView.findViewById(R.id.tv_accounts_details_invoke) ;
        tvRemain =(CustomTextView) rootView.findViewById(R.id.tv_calculation_details_rest) ;

        rcvData = (RecyclerView) rootView.findViewById(R.id.rcv_accounts_details);

        rcvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The empty-string prefix turns whatever getShared returns into text, so a null value
        // shows as the word "null".
        tvStudentName.setText(""+ MyTools.getShared(getActivity(),"studentName"));

        // requireNonNull throws NullPointerException if no activity is attached; for "ar" the
        // invoice label gets the left-side rounded accent background.
        if(MyTools.getCurrentLanguage(Objects.requireNonNull(getActivity())).equals("ar")){

            tvInvoke.setBackground(getResources().getDrawable(R.drawable.rounded_accent_left_side));

        }
        // The request is started last, because onResponse writes into the text views and needs the
        // layout manager to exist.
        getData();
    }

    private void getData(){
        MainActivity.loadingDialog.show();
        // A LinkedHashMap keeps put order, so iterating params yields SPname, @student_id,
        // @account_id and @lang in that order.
        HashMap<String,String> params = new LinkedHashMap<>();
        params.put("SPname","MobApp.get_accounts_details");
        params.put("@student_id", MyTools.getShared(getActivity(),"studentId"));
        // A missing "accountsId" gives an empty string, but getArguments itself must be non-null,
        // so this fragment must be created with a bundle.
        params.put("@account_id",getArguments().getString("accountsId",""));
        params.put("@lang", MyTools.getLang(getActivity()));

        Call<AccountsModel> accountsModelCall = Webservice.getInstance(getActivity()).getApi().getAccountDetails(params);

        accountsModelCall.enqueue(new Callback<AccountsModel>() {
            @Override
            public void onResponse(Call<AccountsModel> call, Response<AccountsModel> response) {
                // The views are filled only after three nested checks pass: there is a body,
                // accountsDetails has at least one entry, and that entry's state is "success".
                if(response.body()!=null) {
                    if(response.body().accountsDetails.size()>0){
                        if(response.body().accountsDetails.get(0).state.equals("success")) {
                            // Every figure is read from the first entry and shown as sent, with no
                            // arithmetic here; a total of 1000 and a discount of 100 display as
                            // "1000" and "100".
                            tvAfterDiscount.setText(""+response.body().accountsDetails.get(0).afterDiscount);
                            tvDiscount.setText(""+response.body().accountsDetails.get(0).discount);
                            tvTotal.setText(""+response.body().accountsDetails.get(0).total);
                            tvRemain.setText(""+response.body().accountsDetails.get(0).remain);
                            tvTotalPaid.setText(""+response.body().accountsDetails.get(0).totalPaid);
                            // The rows come from accountDetailIs, a separate list from
                            // accountsDetails, which only supplies the header totals.
                            accountsAdapter = new AccountsAdapter(response.body().accountDetailIs, getActivity());

                            rcvData.setAdapter(accountsAdapter);



                        }else{
                            if(response.body().state.equals("no_accounts_details")){


                            }
                        }

                    }
                }
                // The dialog is dismissed whichever branch was taken, so a non-success state or an
                // empty list still closes it.
                MainActivity.loadingDialog.dismiss();
                if(response.body()!=null) {
                    // handleConnection gets the first lastupdate entry's datetime for every
                    // non-null body, including non-success replies.
                    MainActivity.handleConnection(getActivity(),response.body().lastupdate.get(0).datetime);
                }
            }

            @Override
            public void onFailure(Call<AccountsModel> call, Throwable t) {
                // Retrofit reports network and I/O errors as IOException, which shows no_internet;
                // any other throwable shows error_occurred.
                MainActivity.loadingDialog.dismiss();

                if(t instanceof IOException){
                    // isAdded guards getResources and the toast context, because the failure can
                    // arrive after the fragment has been detached.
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
