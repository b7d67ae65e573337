/*
 * Maps a JSON reply that holds a "state" array and a "students" array onto one object with nested
 * State and Student instances. Gson binds each JSON key to the public field named in its
 * @SerializedName. Nothing here validates, converts or defaults values, so whatever the reply
 * sends, or leaves out, is what callers read. The outer class and both nested types implement
 * Serializable so that a parsed reply can be written and read back whole through Java
 * serialization.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentInfoModel implements Serializable {

    /**
     * This UID is fixed rather than computed by the JVM, so compatible field edits still let older
     * serialized copies load. Change it only when old copies should be rejected.
     */
    private final static long serialVersionUID = -387408476817166215L;

    /**
     * Both lists start as null. They stay null when the reply omits the key or sends JSON null, so
     * callers must check before iterating.
     */
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("students")
    @Expose
    public List<Student> students = null;

    /**
     * State is a non-static inner class. Code outside must create it as model.new State(), and
     * each instance keeps a hidden reference to an enclosing StudentInfoModel, which Java
     * serialization writes along with it.
     */
    public class State implements Serializable {

        private final static long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    /**
     * The fields fkFatherjobid, fkMotherjobid and busline are Strings here, while the same keys
     * are Integers in StudentsModel.Student. The same JSON value is therefore kept as text in this
     * model and parsed as a number in that one.
     */
    public class Student implements Serializable {

        private final static long serialVersionUID = -3932582194924730775L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("nationalityid")
        @Expose
        public String nationalityid;
        @SerializedName("mothername")
        @Expose
        public String mothername;
        @SerializedName("name_ar")
        @Expose
        public String nameAr;
        @SerializedName("pk_classid")
        @Expose
        public Integer pkClassid;
        @SerializedName("fk_fatherjobid")
        @Expose
        public String fkFatherjobid;
        @SerializedName("smslang")
        @Expose
        public Integer smslang;
        @SerializedName("fk_motherjobid")
        @Expose
        public String fkMotherjobid;
        @SerializedName("issmslangcanbechanged")
        @Expose
        public Integer issmslangcanbechanged;
        @SerializedName("isadmin")
        @Expose
        public Integer isadmin;
        @SerializedName("schoolname")
        @Expose
        public String schoolname;
        @SerializedName("schoolnamear")
        @Expose
        public String schoolnamear;
        @SerializedName("fk_schools_type_kindid")
        @Expose
        public Integer fkSchoolsTypeKindid;
        @SerializedName("picpath")
        @Expose
        public String picpath;
        @SerializedName("grade")
        @Expose
        public Integer grade;
        @SerializedName("fk_stageid")
        @Expose
        public Integer fkStageid;
        @SerializedName("fk_genderid")
        @Expose
        public Integer fkGenderid;
        @SerializedName("birthdate")
        @Expose
        public String birthdate;
        @SerializedName("parentmobile")
        @Expose
        public String parentmobile;
        @SerializedName("parentmail")
        @Expose
        public String parentmail;
        @SerializedName("emergncynumber")
        @Expose
        public String emergncynumber;
        @SerializedName("fk_religionid")
        @Expose
        public Integer fkReligionid;
        @SerializedName("busline")
        @Expose
        public String busline;
        @SerializedName("busdirection")
        @Expose
        public Integer busdirection;
        @SerializedName("fk_edutypeid")
        @Expose
        public Integer fkEdutypeid;
        @SerializedName("fk_edukindid")
        @Expose
        public Integer fkEdukindid;
        @SerializedName("govstudentid")
        @Expose
        public String govstudentid;
        /**
         * These flags are boxed Booleans, so a missing or null value stays null rather than false.
         * Unboxing one directly in an if statement then throws NullPointerException.
         */
        @SerializedName("escaplectflag")
        @Expose
        public Boolean escaplectflag;
        @SerializedName("escapdayflag")
        @Expose
        public Boolean escapdayflag;
        @SerializedName("parentlandline")
        @Expose
        public String parentlandline;
        @SerializedName("address")
        @Expose
        public String address;


    }


}
