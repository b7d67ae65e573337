/*
 * Gson data holder for a departments reply: a "deparemtns" list of entries with an Integer id and
 * two name strings, a "state" list, and a value under the literal key "tablename.state".
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DepartmentsModel {

    private static final long serialVersionUID = -8811260452028891912L;

    @SerializedName("deparemtns")
    @Expose
    public List<Deparemtn> deparemtns = null;

    @SerializedName("state")
    @Expose
    public List<State> state = null;

    /**
     * The field is an Object, so Gson fills it with whatever JSON shape arrives (String, Double,
     * map or list) or leaves it null. Callers must check the runtime type before using it.
     */
    @SerializedName("tablename.state")
    @Expose
    public Object tablenameState;

    public class Deparemtn implements Serializable{

        private static final long serialVersionUID = 1691998264410792110L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("namear")
        @Expose
        public String nameAr;

    }

    public class State implements Serializable{

        private static final long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

}
