/*
 * Gson data holder for a timetable reply. "time_table" lists days with ids, "time_table_details"
 * lists class, subject and teacher strings with ids, and "state" and "lastupdate" are the usual
 * single-string lists. Nothing in the class links a detail row to its day, so any grouping is done
 * by the code that reads it.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DaysModel implements Serializable{

    private static final long serialVersionUID = -7643883020100865448L;

    @SerializedName("time_table")
    @Expose
    public List<TimeTable> timeTable = null;
    @SerializedName("time_table_details")
    @Expose
    public List<TimeTableDetails> timeTableDetails = null;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class TimeTableDetails implements Serializable{

        private static final long serialVersionUID = 654077615640935885L;
        @SerializedName("class")
        @Expose
        public String classy;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("subject")
        @Expose
        public String subject;
        /**
         * The key is the plural "teachers", but it is read into one String.
         */
        @SerializedName("teachers")
        @Expose
        public String teacher;

    }

    public class TimeTable implements Serializable{

        private static final long serialVersionUID = 654077615640935885L;
        @SerializedName("day")
        @Expose
        public String day;
        @SerializedName("id")
        @Expose
        public Integer id;

    }

    public class State implements Serializable{

        private static final long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
