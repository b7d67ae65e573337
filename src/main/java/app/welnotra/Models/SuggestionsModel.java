/*
 * Maps a suggestions reply onto one object holding suggestion records, status entries and
 * last-update stamps, each read from its own JSON array. Every suggestion carries its sender
 * details, department, reply text and attached file paths as Gson reads them. No field is checked
 * or converted here.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SuggestionsModel implements Serializable {

    private final static long serialVersionUID = 5717632591358736232L;
    @SerializedName("suggestion_opinions")
    @Expose
    public List<SuggestionOpinion> suggestionOpinions = null;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class Lastupdate implements Serializable{

        private final static long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

    public class SuggestionOpinion implements Serializable{

        private final static long serialVersionUID = 2036748081713258970L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;
        /**
         * phone is typed Object, so Gson stores whatever JSON type arrives, such as a string, a
         * number held as a Double, or null. Callers must check the runtime type before casting or
         * formatting it.
         */
        @SerializedName("phone")
        @Expose
        public Object phone;
        @SerializedName("date")
        @Expose
        public String date;
        @SerializedName("reply")
        @Expose
        public String reply;
        @SerializedName("department")
        @Expose
        public String department;
        @SerializedName("departmentid")
        @Expose
        public Integer departmentid;
        /**
         * type and replytype are bare Integer codes whose meaning is not defined in this class.
         * Either may be null if the key is missing.
         */
        @SerializedName("type")
        @Expose
        public Integer type;
        /**
         * The three file fields hold the path or name strings exactly as sent. This class neither
         * resolves nor checks them.
         */
        @SerializedName("userfile")
        @Expose
        public String userfile;
        @SerializedName("uservoicefile")
        @Expose
        public String uservoicefile;
        @SerializedName("responsefile")
        @Expose
        public String responsefile;
        @SerializedName("replytype")
        @Expose
        public Integer replytype;

    }

    public class State implements Serializable {

        private final static long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

}
