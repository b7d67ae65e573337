/*
 * Shows the exam timetable as rows of subject, hour and date from exams_schedule_item. Each bind
 * fills the three texts from one list entry. It then sets the hour and date backgrounds in both
 * branches, so a recycled row never keeps one from an earlier bind.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.ExamsTableModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;

import java.util.List;

/**
 * Exam timetable rows.
 */
public class ExamsTableAdapter extends RecyclerView.Adapter<ExamsTableAdapter.ExamsTableHolder> {

    public List<ExamsTableModel.ExamsTable> examsTables;
    private Context context;

    public ExamsTableAdapter(List<ExamsTableModel.ExamsTable> examsTables, Context context) {
        this.examsTables = examsTables;
        this.context = context;
    }

    @Override
    public ExamsTableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamsTableHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exams_schedule_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ExamsTableHolder holder, int position) {

        ExamsTableModel.ExamsTable examsTable = examsTables.get(position);
        // Concatenation with "" shows a null title, time or date as "null".
        holder.tvSubject.setText(examsTable.title + "");
        holder.tvHour.setText(examsTable.time + "");
        holder.tvDate.setText(examsTable.date + "");

        // Arabic rounds the hour on the left and the date on the right, while other languages do
        // the reverse. The two branches are exact mirrors, so a shape changed in one should be
        // changed in the other as well.
        if (MyTools.getCurrentLanguage(context).equals("ar")) {
            holder.tvHour.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_left_side));
            holder.tvDate.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_right_side));
        } else {
            holder.tvHour.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_right_side));
            holder.tvDate.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_left_side));

        }

    }


    @Override
    public int getItemCount() {
        return examsTables.size();
    }

    public class ExamsTableHolder extends RecyclerView.ViewHolder {

        CustomTextView tvHour, tvDate, tvSubject;

        public ExamsTableHolder(View itemView) {
            super(itemView);

            tvHour = (CustomTextView) itemView.findViewById(R.id.tv_exams_schedule_item_hour);
            tvDate = (CustomTextView) itemView.findViewById(R.id.tv_exams_schedule_item_date);
            tvSubject = (CustomTextView) itemView.findViewById(R.id.tv_exams_schedule_item_subject);
        }
    }
}
