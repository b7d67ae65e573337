/*
 * Shows teachers' opinions as read-only rows, each with a title and a body text taken from the
 * entry at that position. RecyclerView inflates the row through onCreateViewHolder, where the
 * holder finds the two text views once, and fills them in onBindViewHolder. No click handling is
 * set on any row.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.TeachersOpinionsModel;
import app.welnotra.R;

import java.util.List;

public class TeacherOpinionAdapter extends RecyclerView.Adapter<TeacherOpinionAdapter.TeacherOpinionHolder> {
    /**
     * Public and read on every bind and count, so changes show only after the caller notifies the
     * adapter.
     */
    public List<TeachersOpinionsModel.TeacherOpinion> teacherOpinions;
    private Context context;

    public TeacherOpinionAdapter(List<TeachersOpinionsModel.TeacherOpinion> teacherOpinions, Context context) {
        this.teacherOpinions = teacherOpinions;
        this.context = context;
    }

    @Override
    public TeacherOpinionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teachers_opinions_item, parent, false);
        return new TeacherOpinionHolder(view);
    }

    @Override
    public void onBindViewHolder(TeacherOpinionHolder holder, int position) {
        TeachersOpinionsModel.TeacherOpinion teacherOpinion = teacherOpinions.get(position);
        // Appending "" shows a null title or text as "null" rather than passing null to the view.
        holder.tvTitle.setText(teacherOpinion.title + "");
        holder.tvDetails.setText(teacherOpinion.text + "");
    }

    @Override
    public int getItemCount() {
        return teacherOpinions.size();
    }

    public class TeacherOpinionHolder extends RecyclerView.ViewHolder {
        CustomTextView tvTitle, tvDetails;

        public TeacherOpinionHolder(final View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_teachers_opinions_item_title);
            tvDetails = itemView.findViewById(R.id.tv_teachers_opinions_item_details);
        }
    }
}
