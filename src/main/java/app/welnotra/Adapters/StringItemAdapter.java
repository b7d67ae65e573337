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
public class StringItemAdapter extends RecyclerView.Adapter<StringItemAdapter.StringItemHolder> {
    RecyclerViewClickListener itemListener;
    public String[] items;
    private Context context;


    public StringItemAdapter(String[] items, Context context, RecyclerViewClickListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
        this.context = context;
    }


    @Override
    public StringItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_schedule_item, parent, false);
        return new StringItemHolder(view);
    }


    @Override
    public void onBindViewHolder(StringItemHolder holder, int position) {
        // The position indexes items directly. Appending "" shows a null element as "null".
        holder.tvName.setText(items[position] + "");
    }


    @Override
    public int getItemCount() {
        // The count comes from items each time it is asked for, so a new array assigned to the
        // public field is seen after a notify call.
        return items.length;
    }


    public class StringItemHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName;

        public StringItemHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_class_schedule_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the row index is passed to the listener. The caller looks the entry up
                    // in its own list.
                    itemListener.recyclerViewListClicked(view, getAdapterPosition());
                }
            });

        }
    }
}
