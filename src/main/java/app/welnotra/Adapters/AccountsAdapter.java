/*
 * Lists payment entries as rows of bill number and paid value, each row inflated from
 * calculation_details_item. Each bind reads one entry from the caller's list. When the app
 * language is Arabic, it swaps the bill cell to a left-rounded background so the rounded edge
 * follows the right-to-left layout.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.AccountsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;

import java.util.List;

public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.AccountsHolder> {

    public List<AccountsModel.AccountDetailI> accounts;
    private Context context;

    public AccountsAdapter(List<AccountsModel.AccountDetailI> accounts, Context context) {
        this.accounts = accounts;
        this.context = context;
    }

    @Override
    public AccountsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccountsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calculation_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AccountsHolder holder, int position) {

        AccountsModel.AccountDetailI account = accounts.get(position);
        // Concatenation with "" turns a number or null into text, a null becoming "null".
        holder.tvTotal.setText(account.paymentvalue + "");
        holder.tvBill.setText(account.billno + "");

        // Only the Arabic case changes the background; in other languages the bill cell keeps the
        // one from the inflated layout, and the language is read again on every bind.
        if (MyTools.getCurrentLanguage(context).equals("ar")) {
            holder.tvBill.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_left_side));
        }
    }


    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public class AccountsHolder extends RecyclerView.ViewHolder {

        CustomTextView tvBill, tvTotal;

        public AccountsHolder(View itemView) {
            super(itemView);

            tvBill = (CustomTextView) itemView.findViewById(R.id.tv_calculation_details_item_bill_number);
            tvTotal = (CustomTextView) itemView.findViewById(R.id.tv_calculation_details_item_total);
        }
    }
}
