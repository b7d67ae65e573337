/*
 * Gson data holder for a "table" list of entries, each an id with name and namear strings, plus a
 * "lastupdate" list of datetime strings.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OtherListModel implements Serializable{

    private static final long serialVersionUID = -1413689638313287948L;
    @SerializedName("table")
    @Expose
    public List<Table> table = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class Table implements Serializable{

        private static final long serialVersionUID = -7325596426588379731L;
        /**
         * The id is a String here, so numeric ids from the JSON arrive as text and must be parsed
         * before being compared with Integer ids from other models.
         */
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("namear")
        @Expose
        public String namear;

    }

    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
