/*
 * Shows a student's absence records in a RecyclerView, one absence_item row per list entry. The
 * constructor keeps the caller's list itself, so getItemCount and onBindViewHolder read its
 * current contents. The holder looks up its four text views once, when the row is inflated, and
 * each bind only sets their text.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.AbsenceMdel;
import app.welnotra.R;

import java.util.List;

public class AbsenceAdapter extends RecyclerView.Adapter<AbsenceAdapter.AbsenceHolder> {

    public List<AbsenceMdel.StudentsAbscense> studentsAbscenses;
    private Context context;

    public AbsenceAdapter(List<AbsenceMdel.StudentsAbscense> studentsAbscenses, Context context) {
        this.studentsAbscenses = studentsAbscenses;
        this.context = context;
    }

    @Override
    public AbsenceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AbsenceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.absence_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbsenceHolder holder, int position) {

        AbsenceMdel.StudentsAbscense absence = studentsAbscenses.get(position);
        // Appending "" turns each field into text, so a null field shows as the word "null"
        // instead of throwing.
        holder.tvDate.setText(absence.date + "");
        holder.tvDay.setText(absence.day + "");
        holder.tvDetails.setText(absence.details + "");
        // The row number is the 1-based list position, so the first entry shows 1 whatever its
        // date.
        holder.tvNumber.setText((position + 1) + "");
    }


    @Override
    public int getItemCount() {
        return studentsAbscenses.size();
    }

    public class AbsenceHolder extends RecyclerView.ViewHolder {

        CustomTextView tvDate, tvDay, tvDetails, tvNumber;

        public AbsenceHolder(View itemView) {
            super(itemView);

            tvDate = (CustomTextView) itemView.findViewById(R.id.tv_absence_item_date);
            tvDay = (CustomTextView) itemView.findViewById(R.id.tv_absence_item_day);
            tvDetails = (CustomTextView) itemView.findViewById(R.id.tv_absence_item_details);
            tvNumber = (CustomTextView) itemView.findViewById(R.id.tv_absence_item_number);
        }
    }
}
