/*
 * Shows a list of asked poll opinions, one row per entry, with the entry's name, its vote date and
 * a status icon that tells whether a vote choice was recorded. RecyclerView calls
 * onCreateViewHolder to inflate a row and build its holder, which looks up the views once and sets
 * the tap handler. It then calls onBindViewHolder to fill that holder from the list at a position.
 * Taps go back to the listener passed in with only the row position, so the caller resolves the
 * entry from the same list it gave here.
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
import app.welnotra.Models.PollsModel;
import app.welnotra.R;
import app.welnotra.Utils.RecyclerViewClickListener;

import java.util.List;

public class PreviousPollsAdapter extends RecyclerView.Adapter<PreviousPollsAdapter.PreviousPollsHolder> {
    /**
     * Must not be null, because the tap handler calls it directly on every row tap.
     */
    RecyclerViewClickListener itemListener;
    /**
     * The list is kept by reference and read on every bind and count, so changes to it show only
     * after the caller notifies the adapter.
     */
    List<PollsModel.AskedOpinion> askedOpinions;
    private Context context;


    public PreviousPollsAdapter(List<PollsModel.AskedOpinion> askedOpinions, Context context, RecyclerViewClickListener itemListener) {
        this.askedOpinions = askedOpinions;
        this.itemListener = itemListener;
        this.context = context;
    }


    @Override
    public PreviousPollsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout and its view ids are the same ones the suggestions list uses.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pervious_suggestions_item, parent, false);
        return new PreviousPollsHolder(view);
    }


    @Override
    public void onBindViewHolder(PreviousPollsHolder holder, int position) {
        PollsModel.AskedOpinion opinion = askedOpinions.get(position);

        // Appending "" turns a null name or date into the text "null" rather than passing null to
        // the view.
        holder.tvName.setText(opinion.name + "");
        holder.tvDate.setText(opinion.votedate + "");


        // Null and empty votechoice both show the unvoted circle. Only a non-empty choice switches
        // to the seen icon and the primary rounded background; a recycled row drops an earlier one.
        holder.ll.setBackground(null);
        if (opinion.votechoice != null)  {
            if( !opinion.votechoice.isEmpty()){
                holder.ivStatus.setImageResource(R.mipmap.ic_seen);
                holder.ll.setBackground(context.getResources().getDrawable(R.drawable.rounded_primary));

            }else {
                holder.ivStatus.setImageResource(R.drawable.circle_shape);
            }

        }else {
            holder.ivStatus.setImageResource(R.drawable.circle_shape);
        }

    }


    @Override
    public int getItemCount() {
        return askedOpinions.size();
    }


    public class PreviousPollsHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName, tvDate;
        ImageView ivStatus;
        LinearLayout ll;

        public PreviousPollsHolder(View itemView) {
            super(itemView);

            ll = itemView.findViewById(R.id.ll);
            ivStatus = itemView.findViewById(R.id.image_pervious_suggestions_item);
            tvName = itemView.findViewById(R.id.tv_pervious_suggestions_item);
            tvDate = itemView.findViewById(R.id.tv_pervious_suggestions_item_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be NO_POSITION while the row is being removed or laid
                    // out, and that value is passed on unchanged.
                    itemListener.recyclerViewListClicked(view, getAdapterPosition());
                }
            });

        }
    }
}
