/*
 * Gson data holder for a "table" list of entries, each with an icon string, an Integer id, name
 * and namear strings and an Integer otherlist, plus a "lastupdate" list.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomeBooleanModels implements Serializable{

    private static final long serialVersionUID = -533230422194494666L;
    @SerializedName("table")
    @Expose
    public List<Table> table = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class Table implements Serializable {

        private static final long serialVersionUID = 7877573557285661763L;
        @SerializedName("icon")
        @Expose
        public String icon;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("namear")
        @Expose
        public String namear;
        /**
         * This is an Integer, so a missing or null key yields null rather than 0, and unboxing it
         * straight into an int throws NullPointerException in that case.
         */
        @SerializedName("otherlist")
        @Expose
        public Integer otherlist;

    }

    public class Lastupdate implements Serializable {
        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
