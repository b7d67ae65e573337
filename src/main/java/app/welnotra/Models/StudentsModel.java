/*
 * Maps a student-list reply onto one object. The reply carries four parallel arrays: status
 * entries, full student records, code entries and last-update stamps, each element becoming an
 * instance of the matching inner class. Student extends the record seen in StudentInfoModel with
 * ready-made display labels, in English and Arabic variants, for gender, stage, bus, nationality,
 * religion and parent jobs, next to the numeric ids they describe. Values are stored exactly as
 * Gson reads them. Any list whose key is absent stays null.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentsModel implements Serializable {

    /**
     * Stays constant across compatible edits so that earlier serialized StudentsModel objects can
     * still be read back.
     */
    private final static long serialVersionUID = 7585185374855080494L;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("students")
    @Expose
    public List<Student> students = null;
    /**
     * Each entry carries only a single string under "column1". This class neither reads nor checks
     * it.
     */
    @SerializedName("code_sent_to_mobile")
    @Expose
    public List<CodeSentToMobile> codeSentToMobile = null;
    /**
     * The field name is plural, unlike the "lastupdate" fields in the other models. The timestamp
     * inside each entry is kept as an unparsed string, so any date handling belongs to the caller.
     */
    @SerializedName("lastupdate")
    @Expose
    public List<LastUpdate> lastUpdates = null;

    public class CodeSentToMobile implements Serializable {

        private final static long serialVersionUID = 2994514750871822209L;
        @SerializedName("column1")
        @Expose
        public String column1;

    }

    public class LastUpdate implements Serializable {

        private final static long serialVersionUID = -4754039248367702051L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

    public class State implements Serializable {

        private final static long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    /**
     * Student declares no serialVersionUID, so the JVM computes one from the class structure.
     * Adding, removing or retyping a field changes that value and makes earlier serialized
     * Students fail to load with InvalidClassException.
     */
    public class Student  implements Serializable{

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
        /**
         * This is an Integer here, where StudentInfoModel keeps it as a String. Gson reads a JSON
         * number or a numeric string such as "12", but any other text makes parsing of the whole
         * reply fail.
         */
        @SerializedName("fk_fatherjobid")
        @Expose
        public Integer fkFatherjobid;
        @SerializedName("smslang")
        @Expose
        public Integer smslang;
        @SerializedName("fk_motherjobid")
        @Expose
        public Integer fkMotherjobid;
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
        /**
         * busline is numeric in this model but text in StudentInfoModel, so code that moves values
         * between the two must convert them.
         */
        @SerializedName("busline")
        @Expose
        public Integer busline;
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
        /**
         * From here down, the fields are display labels sent next to the ids above, for example
         * gender alongside fkGenderid. Nothing in this class keeps a label in step with its id, so
         * both come straight from the reply.
         */
        @SerializedName("gender")
        @Expose
        public String gender;
        @SerializedName("genderar")
        @Expose
        public String genderar;
        @SerializedName("stage")
        @Expose
        public String stage;
        @SerializedName("stagear")
        @Expose
        public String stagear;
        @SerializedName("busnameen")
        @Expose
        public String busnameEn;
        @SerializedName("busnamear")
        @Expose
        public String busnameAr;
        /**
         * These five fields are typed Object, so Gson fills each with whatever JSON type arrives,
         * including a map, list, number, string or null. Readers must check the runtime type
         * before casting.
         */
        @SerializedName("employeedepartment")
        @Expose
        public Object employeedepartment;
        @SerializedName("fk_employeedepartmentid")
        @Expose
        public Object fkEmployeedepartmentid;
        @SerializedName("position")
        @Expose
        public Object position;
        @SerializedName("fk_positionid")
        @Expose
        public Object fkPositionid;
        @SerializedName("graduationyear")
        @Expose
        public Object graduationyear;
        @SerializedName("edu_kind")
        @Expose
        public String eduKind;
        @SerializedName("edu_type")
        @Expose
        public String eduType;
        @SerializedName("nationality")
        @Expose
        public String nationality;
        @SerializedName("nationality_ar")
        @Expose
        public String nationalityAr;
        @SerializedName("relgnar")
        @Expose
        public String relgnar;
        @SerializedName("relgn")
        @Expose
        public String relgn;
        @SerializedName("classname")
        @Expose
        public String classname;
        @SerializedName("studenttype")
        @Expose
        public String studenttype;
        /**
         * Parent job labels come in English and Arabic pairs, matching the fkFatherjobid and
         * fkMotherjobid numbers above.
         */
        @SerializedName("fatherjoben")
        @Expose
        public String fatherJobEn;
        @SerializedName("fatherjobar")
        @Expose
        public String fatherJobar;
        @SerializedName("motherjoben")
        @Expose
        public String motherJobEn;
        @SerializedName("motherjobar")
        @Expose
        public String motherJobar;

    }




}
