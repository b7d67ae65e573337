/*
 * Maps a teacher-opinions reply onto one object. It combines a list of subjects, each with a link,
 * a status list, the opinion entries themselves and last-update stamps, every list read from its
 * own JSON array. Lists stay null when the reply omits their key.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeachersOpinionsModel implements Serializable {

    private final static long serialVersionUID = -6306385070804003916L;
    @SerializedName("opinions_subjects")
    @Expose
    public List<OpinionsSubject> opinionsSubjects = null;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("teacher_opinions")
    @Expose
    public List<TeacherOpinion> teacherOpinions = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class Lastupdate  implements Serializable {

        private final static long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

    /**
     * Each subject pairs a "pk_subjectid" number with a name and a link string, all taken exactly
     * as sent.
     */
    public class OpinionsSubject  implements Serializable {

        private final static long serialVersionUID = 8289432320745541431L;
        @SerializedName("pk_subjectid")
        @Expose
        public Integer pkSubjectid;
        @SerializedName("subjectname")
        @Expose
        public String subjectname;
        @SerializedName("link")
        @Expose
        public String link;

    }

    public class State implements Serializable {

        private final static long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    /**
     * An opinion is an id plus free title and text strings. Nothing here ties an opinion to a
     * subject id.
     */
    public class TeacherOpinion  implements Serializable{

        private final static long serialVersionUID = -9171441360207137660L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("text")
        @Expose
        public String text;
        @SerializedName("title")
        @Expose
        public String title;

    }

}
