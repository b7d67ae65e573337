/*
 * Gson data holder for a polls reply: an "asked_opinions" list of entries plus the usual "state"
 * and "lastupdate" lists. Each entry combines poll details (name, department id and name, options
 * string, attached file, reply type) with the user's answer (vote choice, vote date, voted flag,
 * uploaded and voice files) and a vote id.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PollsModel implements Serializable{

    private static final long serialVersionUID = 3853750429516075983L;
    @SerializedName("asked_opinions")
    @Expose
    public List<AskedOpinion> askedOpinions = null;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class AskedOpinion implements Serializable{

        private static final long serialVersionUID = 3122387131242082783L;
        @SerializedName("attachedfile")
        @Expose
        public String attachedfile;
        @SerializedName("departmentid")
        @Expose
        public Integer departmentid;
        @SerializedName("departmentname")
        @Expose
        public String departmentname;
        /**
         * The options arrive as one String. This class does not split them, so any separator
         * handling is left to the reader.
         */
        @SerializedName("keyoptions")
        @Expose
        public String keyoptions;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("parentmobile")
        @Expose
        public String parentmobile;
        @SerializedName("replytype")
        @Expose
        public Integer replytype;
        @SerializedName("userfile")
        @Expose
        public String userfile;
        @SerializedName("uservoicefile")
        @Expose
        public String uservoicefile;
        @SerializedName("votechoice")
        @Expose
        public String votechoice;
        /**
         * A Boolean wrapper that holds true, false, or null when the key is missing or null.
         * Testing it with if (voted) throws NullPointerException in the null case.
         */
        @SerializedName("voted")
        @Expose
        public Boolean voted;
        @SerializedName("votedate")
        @Expose
        public String votedate;
        @SerializedName("voteid")
        @Expose
        public Integer voteid;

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
