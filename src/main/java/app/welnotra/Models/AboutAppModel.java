/*
 * Gson data holder for a reply with two arrays: "table" rows, each holding title, details and pic
 * strings, and "lastupdate" entries, each holding a datetime string. Both lists stay null when
 * their key is absent, so callers check for null before reading them.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AboutAppModel implements Serializable{

    /**
     * Fixed so that Java serialization of saved instances keeps working after the class is
     * recompiled.
     */
    private static final long serialVersionUID = -7153586656231381429L;
    @SerializedName("table")
    @Expose
    public List<Table> table = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class Table implements Serializable{

        private static final long serialVersionUID = -2248649565515614145L;
        @SerializedName("details")
        @Expose
        public String details;
        @SerializedName("pic")
        @Expose
        public String pic;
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
