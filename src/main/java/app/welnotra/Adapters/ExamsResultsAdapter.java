/*
 * Lists exam results per subject, with optional minimum, maximum, points and grade columns. The
 * caller passes one boolean per optional column, and each bind hides the columns marked false
 * before filling the texts. For Arabic the grade cell gets a left-rounded background.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.ExamsResultsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;

import java.util.List;

public class ExamsResultsAdapter extends RecyclerView.Adapter<ExamsResultsAdapter.ExamsResultsHolder> {
    /**
     * Column flags by index: 0 minimum, 1 maximum, 2 points, 3 grade; true shows the column. The
     * array needs at least four entries, or binding throws ArrayIndexOutOfBoundsException.
     */
    boolean[] coulmnArr;
    public List<ExamsResultsModel.Examresult> examresults;
    private Context context;

    public ExamsResultsAdapter(List<ExamsResultsModel.Examresult> examresults, boolean[] coulmnArr, Context context) {
        this.examresults = examresults;
        this.context = context;
        this.coulmnArr = coulmnArr;
    }

    @Override
    public ExamsResultsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamsResultsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exams_results_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ExamsResultsHolder holder, int position) {

        ExamsResultsModel.Examresult examresult = examresults.get(position);
        // GONE rather than INVISIBLE takes the cell out of the layout, so the remaining columns
        // use its space. Nothing here sets a column back to visible.
        if (!coulmnArr[0])
            holder.tvMinimum.setVisibility(View.GONE);
        if (!coulmnArr[1])
            holder.tvMaximum.setVisibility(View.GONE);
        if (!coulmnArr[2])
            holder.tvPoints.setVisibility(View.GONE);
        if (!coulmnArr[3])
            holder.tvGrade.setVisibility(View.GONE);

        holder.tvSubject.setText(examresult.subjectname + "");
        // The grade column shows the level field, while the points column shows the field named
        // grade.
        holder.tvGrade.setText(examresult.level + "");
        holder.tvPoints.setText(examresult.grade + "");
        holder.tvMaximum.setText(examresult.maxgrade + "");
        holder.tvMinimum.setText(examresult.mingrade + "");

        if (MyTools.getCurrentLanguage(context).equals("ar"))
            holder.tvGrade.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_left_side));

    }


    @Override
    public int getItemCount() {
        return examresults.size();
    }

    public class ExamsResultsHolder extends RecyclerView.ViewHolder {

        CustomTextView tvMinimum, tvMaximum, tvPoints, tvGrade, tvSubject;

        public ExamsResultsHolder(View itemView) {
            super(itemView);

            tvPoints = (CustomTextView) itemView.findViewById(R.id.tv_exams_results_item_points);
            tvGrade = (CustomTextView) itemView.findViewById(R.id.tv_exams_results_item_grade);
            tvMaximum = (CustomTextView) itemView.findViewById(R.id.tv_exams_results_item_maximum);
            tvMinimum = (CustomTextView) itemView.findViewById(R.id.tv_exams_results_item_minimum);
            tvSubject = (CustomTextView) itemView.findViewById(R.id.tv_exams_results_item_subject);
        }
    }
}
