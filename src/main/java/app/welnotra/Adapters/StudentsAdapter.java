/*
 * Binds a list of students to rows showing each name and a picture that Glide loads from the
 * student's picpath into the row image. Taps and delete taps go to one listener with the row
 * position. A long press moves the marked row and rebinds every row so only that one shows its
 * delete icon. The marked row is kept by position in row_index, shared by all holders, so it stays
 * on that index rather than following a student when the list changes.
 */
package app.welnotra.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Models.StudentsModel;
import app.welnotra.R;
import app.welnotra.Utils.RcvItemClickListener;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists students with name and picture. A long press marks one row so its delete icon shows, and
 * row_index holds that row. NO_POSITION means no row is marked.
 */
public class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.StudentsHolder> {
    RcvItemClickListener itemListener;
    /**
     * Public and read on each bind and count, so a caller that edits it, for example after a
     * delete, must notify the adapter.
     */
    public List<StudentsModel.Student> studentsModels;
    int row_index=RecyclerView.NO_POSITION;
    private Context context;


    public StudentsAdapter(List<StudentsModel.Student> studentsModels, Context context, RcvItemClickListener itemListener) {
        this.studentsModels = studentsModels;
        this.itemListener = itemListener;
        this.context = context;
    }


    @Override
    public StudentsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item, parent, false);
        return new StudentsHolder(view);
    }


    @Override
    public void onBindViewHolder(StudentsHolder holder, int position) {
        StudentsModel.Student student = studentsModels.get(position);

        holder.tvName.setText(student.name);

        // Each bind starts a new load into the row's image view, so a recycled row is given this
        // student's picture.
        Glide.with(context).load(student.picpath).into(holder.ivStudent);


        // A new long-press listener is set on each bind, so the one in use holds the position this
        // row was last bound at.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                row_index = position;
                // Rebinding every row is what hides the delete icon on the row that was marked
                // before.
                notifyDataSetChanged();

                // The long press is consumed, so it does not also open the student as a tap.
                return true;
            }
        });

        // Both branches set visibility because a recycled holder may still show the icon it had
        // for another row.
        if(row_index==position) {
            holder.ivDelete.setVisibility(View.VISIBLE);
        }
        else {
            holder.ivDelete.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return studentsModels.size();
    }


    public class StudentsHolder extends RecyclerView.ViewHolder {
        CustomTextView tvName;
        ImageView ivStudent, ivDelete;


        public StudentsHolder(View itemView) {
            super(itemView);


            ivStudent = itemView.findViewById(R.id.img_student_image);
            ivDelete = itemView.findViewById(R.id.img_student_delete);
            tvName = itemView.findViewById(R.id.tv_student_name);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plain taps are only received when the press is short, since the long-press
                    // handler consumes long presses.
                    itemListener.rcvItemClickListener(view, getAdapterPosition());
                }
            });

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the marked row shows this icon, so a delete reports that row's
                    // position.
                    itemListener.delete(v, getAdapterPosition());
                }
            });

        }
    }


}
