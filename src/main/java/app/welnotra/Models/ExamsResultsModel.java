/*
 * Gson data holder for exam results: an "examresults" list of per-subject rows plus the usual
 * "state" and "lastupdate" lists. The outer class declares no serialVersionUID, while each nested
 * type does.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExamsResultsModel implements Serializable{

    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("examresults")
    @Expose
    public List<Examresult> examresults = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class State implements Serializable{

        private static final long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    public class Examresult implements Serializable{

        private static final long serialVersionUID = -6873049648291388459L;
        /**
         * Every field of a result, including id and the grade bounds, is a String, so numeric JSON
         * is kept as text. Comparing grade with mingrade or maxgrade needs parsing first, because
         * a plain string compare ranks "9" above "10".
         */
        @SerializedName("grade")
        @Expose
        public String grade;
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("level")
        @Expose
        public String level;
        @SerializedName("maxgrade")
        @Expose
        public String maxgrade;
        @SerializedName("mingrade")
        @Expose
        public String mingrade;
        @SerializedName("notes")
        @Expose
        public String notes;
        @SerializedName("subjectname")
        @Expose
        public String subjectname;
        @SerializedName("column1")
        @Expose
        public String column1;
        

    }

    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
