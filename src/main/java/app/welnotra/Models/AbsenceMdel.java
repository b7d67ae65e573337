/*
 * Gson data holder for an absence reply with a "state" list, a "students_abscense" list of per-day
 * records and a "lastupdate" list. Each record pairs date, day and details strings with an Integer
 * id and Integer counts.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any field change
 * alters it.
 */
public class AbsenceMdel implements Serializable{

    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("students_abscense")
    @Expose
    public List<StudentsAbscense> studentsAbscense = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class State implements Serializable {

        @SerializedName("state")
        @Expose
        public String state;

    }

    public class StudentsAbscense implements Serializable {

        @SerializedName("date")
        @Expose
        public String date;
        @SerializedName("details")
        @Expose
        public String details;
        /**
         * These are Integer wrappers rather than int, so a missing or null key reads as null
         * instead of 0. A non-numeric value makes Gson throw JsonSyntaxException.
         */
        @SerializedName("escape_classes")
        @Expose
        public Integer escapeClasses;
        @SerializedName("escape_days")
        @Expose
        public Integer escapeDays;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("normal")
        @Expose
        public Integer normal;
        @SerializedName("day")
        @Expose
        public String day;

    }

    public class Lastupdate implements Serializable {

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
