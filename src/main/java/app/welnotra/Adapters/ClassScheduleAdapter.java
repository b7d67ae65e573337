/*
 * Shows one day's timetable as rows of subject, class and teacher, inflated from
 * class_schedule_details_item. The holder finds the three text views once per inflated row, and
 * each bind fills them from the matching list entry. For Arabic the outer cells get mirrored
 * rounded backgrounds, so the teacher cell rounds on the left and the class cell on the right.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.DaysModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;

import java.util.List;

public class ClassScheduleAdapter extends RecyclerView.Adapter<ClassScheduleAdapter.ClassScheduleHolder> {

    public List<DaysModel.TimeTableDetails> timeTableDetails;
    private Context context;

    public ClassScheduleAdapter(List<DaysModel.TimeTableDetails> timeTableDetails, Context context) {
        this.timeTableDetails = timeTableDetails;
        this.context = context;
    }

    @Override
    public ClassScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassScheduleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.class_schedule_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassScheduleHolder holder, int position) {

        DaysModel.TimeTableDetails details = timeTableDetails.get(position);
        holder.tvSubject.setText(details.subject + "");
        // The class text comes from the field named classy; "" concatenation shows a null field as
        // "null".
        holder.tvClass.setText(details.classy + "");
        holder.tvTeacher.setText(details.teacher + "");

        // Other languages keep the layout's own backgrounds; only Arabic replaces them, and the
        // language is checked again on every bind.
        if (MyTools.getCurrentLanguage(context).equals("ar")) {
            holder.tvTeacher.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_left_side));
            holder.tvClass.setBackground(context.getResources().getDrawable(R.drawable.rounded_accent_right_side));
        }

    }


    @Override
    public int getItemCount() {
        return timeTableDetails.size();
    }

    public class ClassScheduleHolder extends RecyclerView.ViewHolder {

        CustomTextView tvTeacher, tvSubject,tvClass;

        public ClassScheduleHolder(View itemView) {
            super(itemView);

            tvTeacher = (CustomTextView) itemView.findViewById(R.id.tv_class_schedule_details_item_teacher);
            tvClass = (CustomTextView) itemView.findViewById(R.id.tv_class_schedule_details_item_class);
            tvSubject = (CustomTextView) itemView.findViewById(R.id.tv_class_schedule_details_item_subject);
        }
    }
}
