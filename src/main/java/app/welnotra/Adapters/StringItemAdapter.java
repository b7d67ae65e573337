package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.R;
import app.welnotra.Utils.RecyclerViewClickListener;

/**
 * Shows a plain string array, one row per element, in the class_schedule_item layout.
 */
public class StringItemAdapter extends RecyclerView.Adapter<StringItemAdapter.SubscribersHolder> {
    RecyclerViewClickListener itemListener;
    public String[] arr;
    private Context context;


    public StringItemAdapter(String[] arr, Context context, RecyclerViewClickListener itemListener) {
        this.arr = arr;
        this.itemListener = itemListener;
        this.context = context;
    }


    @Override
    public SubscribersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_schedule_item, parent, false);
        return new SubscribersHolder(view);
    }


    @Override
    public void onBindViewHolder(SubscribersHolder holder, int positions) {
        // The position indexes arr directly. Appending "" shows a null element as "null".
        holder.tvName.setText(arr[positions] + "");
    }


    @Override
    public int getItemCount() {
        // The count comes from arr each time it is asked for, so a new array assigned to the
        // public field is seen after a notify call.
        return arr.length;
    }


    public class SubscribersHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName;

        public SubscribersHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_class_schedule_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the row index is passed to the listener. The caller looks the string up
                    // in arr itself.
                    itemListener.recyclerViewListClicked(view, getAdapterPosition());
                }
            });

        }
    }
}
