/*
 * Gson data holder for an exams timetable: an "exams_table" list of entries, each with an Integer
 * id and title, date, time and notes strings, plus the usual "state" and "lastupdate" lists.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExamsTableModel implements Serializable{

    private static final long serialVersionUID = 1411583034550249144L;
    @SerializedName("exams_table")
    @Expose
    public List<ExamsTable> examsTable = null;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class State implements Serializable{

        private static final long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    public class ExamsTable implements Serializable{

        private static final long serialVersionUID = 5121826543385015201L;
        /**
         * Date and time arrive as separate strings and are not parsed here, so their format is
         * whatever the JSON supplies. Sorting them as strings follows character order, not
         * calendar order.
         */
        @SerializedName("date")
        @Expose
        public String date;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("notes")
        @Expose
        public String notes;
        @SerializedName("time")
        @Expose
        public String time;
        @SerializedName("title")
        @Expose
        public String title;

    }

    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
