/*
 * Gson data holder for a classes reply: a "table" list of class rows, each with a name and an
 * Integer id, plus a "lastupdate" list of datetime strings.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesModel implements Serializable{

    private static final long serialVersionUID = -7153586656231381429L;
    @SerializedName("table")
    @Expose
    public List<Table> table = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class Table implements Serializable{

        private static final long serialVersionUID = -4762535127240999750L;
        @SerializedName("classname")
        @Expose
        public String classname;
        @SerializedName("pk_classid")
        @Expose
        public Integer pkClassid;
        /**
         * Gson treats the dotted key as one literal name, not a nested path. Because the field is
         * an Object, it receives whatever JSON type arrives, such as a String, a Double, a map or
         * a list, or null.
         */
        @SerializedName("tablename.lookupclass")
        @Expose
        public Object tablenameLookupclass;

    }

    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
