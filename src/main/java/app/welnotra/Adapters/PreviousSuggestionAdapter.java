/*
 * Shows past complaints and suggestions, one row per entry, labelled by kind and department, with
 * the entry's date and an icon telling whether a reply came back. It uses the same row layout and
 * view ids as the polls list. RecyclerView inflates rows through onCreateViewHolder, where the
 * holder finds its views and sets the tap handler. It fills them in onBindViewHolder from the list
 * at the given position. A tap reports only the row position to the listener given at
 * construction.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.SuggestionsModel;
import app.welnotra.R;
import app.welnotra.Utils.RecyclerViewClickListener;

import java.util.List;

public class PreviousSuggestionAdapter extends RecyclerView.Adapter<PreviousSuggestionAdapter.PreviousSuggestionHolder> {
    RecyclerViewClickListener itemListener;
    /**
     * The list is kept by reference and read on every bind and count, so the caller must notify
     * the adapter after changing it.
     */
    List<SuggestionsModel.SuggestionOpinion> oldSuggestions;
    private Context context;


    public PreviousSuggestionAdapter(List<SuggestionsModel.SuggestionOpinion> oldSuggestions, Context context, RecyclerViewClickListener itemListener) {
        this.oldSuggestions = oldSuggestions;
        this.itemListener = itemListener;
        this.context = context;
    }


    @Override
    public PreviousSuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pervious_suggestions_item, parent, false);
        return new PreviousSuggestionHolder(view);
    }


    @Override
    public void onBindViewHolder(PreviousSuggestionHolder holder, int position) {
        SuggestionsModel.SuggestionOpinion opinion = oldSuggestions.get(position);

        // Type 0 takes the first label of the complaint_or_suggestion array and every other type
        // takes the second, so that array needs at least two entries. For example, type 0 with
        // department "Math" shows the first label followed by " (Math)", and a null department
        // shows "(null)".
        if (opinion.type == 0) {
            holder.tvName.setText(context.getResources().getStringArray(R.array.complaint_or_suggestion)[0] + " (" + opinion.department + ")");
        } else {
            holder.tvName.setText(context.getResources().getStringArray(R.array.complaint_or_suggestion)[1] + " (" + opinion.department + ")");
        }
        // Appending "" shows a null date as "null" instead of passing null to the view.
        holder.tvDate.setText(opinion.date + "");

        // A reply that is null or empty shows the unanswered circle. Only a non-empty reply shows
        // the seen icon and the primary rounded background; a recycled row drops an earlier one.
        holder.ll.setBackground(null);
        if (opinion.reply != null) {
            if (opinion.reply.isEmpty()) {
                holder.ivStatus.setImageResource(R.drawable.circle_shape);
            } else {
                holder.ivStatus.setImageResource(R.mipmap.ic_seen);
                holder.ll.setBackground(context.getResources().getDrawable(R.drawable.rounded_primary));
            }
        } else {
            holder.ivStatus.setImageResource(R.drawable.circle_shape);
        }

    }


    @Override
    public int getItemCount() {
        return oldSuggestions.size();
    }


    public class PreviousSuggestionHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName, tvDate;
        ImageView ivStatus;
        LinearLayout ll;

        public PreviousSuggestionHolder(View itemView) {
            super(itemView);

            ll = itemView.findViewById(R.id.ll);
            ivStatus = itemView.findViewById(R.id.image_pervious_suggestions_item);
            tvName = itemView.findViewById(R.id.tv_pervious_suggestions_item);
            tvDate = itemView.findViewById(R.id.tv_pervious_suggestions_item_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position can be NO_POSITION while the row is leaving the list, and the
                    // listener receives it as is.
                    itemListener.recyclerViewListClicked(view, getAdapterPosition());
                }
            });

        }
    }
}
