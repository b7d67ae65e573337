/*
 * Gson data holder for past meetings: a "get_old_meetings" list plus the usual "state" and
 * "lastupdate" lists. Each meeting holds ids, a date, department and name strings, a reply with a
 * response file, the user's file and voice file, and an untyped phone value.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PreviousDatesModel implements Serializable{

    private static final long serialVersionUID = -1823344272162973346L;
    @SerializedName("get_old_meetings")
    @Expose
    public List<GetOldMeeting> getOldMeetings = null;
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

    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

    public class GetOldMeeting implements Serializable{

        private static final long serialVersionUID = 18647288163884327L;
        @SerializedName("date")
        @Expose
        public String date;
        @SerializedName("department")
        @Expose
        public String department;
        /**
         * An Integer wrapper, so an absent key reads as null rather than 0.
         */
        @SerializedName("departmentid")
        @Expose
        public Integer departmentid;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;
        /**
         * The field is an Object, so Gson stores a JSON string as a String, a number as a Double,
         * and an object or array as a map or list. A phone number sent as the number 5000000000
         * comes back as a Double that prints as 5.0E9, not as digits.
         */
        @SerializedName("phone")
        @Expose
        public Object phone;
        @SerializedName("reply")
        @Expose
        public String reply;
        @SerializedName("responsefile")
        @Expose
        public String responsefile;
        @SerializedName("userfile")
        @Expose
        public String userfile;
        @SerializedName("uservoicefile")
        @Expose
        public String uservoicefile;

    }
}
