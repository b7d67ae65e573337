/*
 * Maps a reply of lookup tables onto one object. Each table is a JSON array whose elements become
 * small id-and-label inner classes, such as education kinds, stages, nationalities, buses and
 * parent jobs, plus a last-update stamp. The key names differ between tables: some use
 * "id"/"name", others pk_-prefixed ids or their own label keys. Each table therefore has its own
 * class, even where two share a shape. All lists stay null when their key is missing.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StudentsSpecificationsModel implements Serializable {

    /**
     * Kept constant so that serialized copies of these lookup tables survive compatible field
     * changes.
     */
    private final static long serialVersionUID = -8448274468073647358L;
    @SerializedName("education_kinds")
    @Expose
    public List<EducationKind> educationKinds = null;
    @SerializedName("education_types")
    @Expose
    public List<EducationType> educationTypes = null;
    @SerializedName("stages")
    @Expose
    public List<Stage> stages = null;
    @SerializedName("nationalities")
    @Expose
    public List<Nationality> nationalities = null;
    @SerializedName("years")
    @Expose
    public List<Year> years = null;
    @SerializedName("genders")
    @Expose
    public List<Gender> genders = null;
    /**
     * The JSON key is spelled "relgion" and must stay exactly that for Gson to match it. The same
     * spelling is carried into the field and class names.
     */
    @SerializedName("relgion")
    @Expose
    public List<Relgion> relgion = null;
    @SerializedName("busname")
    @Expose
    public List<Busname> busname = null;
    /**
     * Each element pairs a numeric id with a direction label, so a caller can turn a numeric bus
     * direction into text by matching on id.
     */
    @SerializedName("busdirection")
    @Expose
    public List<Busdirection> busdirection = null;
    @SerializedName("certification")
    @Expose
    public List<Certification> certification = null;
    @SerializedName("parentjobs")
    @Expose
    public List<Parentjob> parentjobs = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class Busdirection implements Serializable {

        private final static long serialVersionUID = -7459728732388013413L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("busdirection")
        @Expose
        public String busdirection;

    }

    /**
     * Busname uses "busid" and "bus" as keys instead of the "id"/"name" pair, so generic id/name
     * handling cannot read it.
     */
    public class Busname implements Serializable {

        private final static long serialVersionUID = -1725651942628146737L;
        @SerializedName("busid")
        @Expose
        public Integer busid;
        @SerializedName("bus")
        @Expose
        public String bus;

    }

    public class Certification implements Serializable {

        private final static long serialVersionUID = -7408683252323243699L;
        /**
         * The id key is "pk_certificationid" and the label key is "certification". Neither follows
         * the "id"/"name" pattern.
         */
        @SerializedName("pk_certificationid")
        @Expose
        public Integer pkCertificationid;
        @SerializedName("certification")
        @Expose
        public String certification;

    }

    /**
     * EducationKind and EducationType have identical fields but stay separate types, because each
     * list is declared with its own element class.
     */
    public class EducationKind implements Serializable {

        private final static long serialVersionUID = 8342116379418011901L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;

    }

    public class EducationType implements Serializable {

        private final static long serialVersionUID = -6102798956216642016L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;

    }

    public class Gender  implements Serializable{

        private final static long serialVersionUID = 4344308831767241767L;
        /**
         * Gender, Relgion, Certification and Parentjob use pk_-prefixed id keys, while most other
         * lookups use plain "id".
         * Any shared id-handling code must respect that difference.
         */
        @SerializedName("pk_genderid")
        @Expose
        public Integer pkGenderid;
        @SerializedName("gender")
        @Expose
        public String gender;

    }

    /**
     * The timestamp is held as a raw string with no format enforced here.
     */
    public class Lastupdate implements Serializable {

        private final static long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

    public class Nationality implements Serializable {

        private final static long serialVersionUID = 6480267572921227750L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;

    }

    /**
     * Each parent job carries one id and two labels, English under "job_en" and Arabic under
     * "job_ar".
     */
    public class Parentjob  implements Serializable{

        private final static long serialVersionUID = -2277690996543821815L;
        @SerializedName("pk_jobid")
        @Expose
        public Integer pkJobid;
        @SerializedName("job_en")
        @Expose
        public String jobEn;
        @SerializedName("job_ar")
        @Expose
        public String jobAr;

    }

    public class Relgion  implements Serializable{

        private final static long serialVersionUID = 3031101476391195983L;
        @SerializedName("pk_relgnid")
        @Expose
        public Integer pkRelgnid;
        @SerializedName("relgion")
        @Expose
        public String relgion;

    }

    public class Stage  implements Serializable{

        private final static long serialVersionUID = 7344676236980872352L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;

    }

    /**
     * Unlike the other id/name tables, Year types name as Integer. A non-numeric year label in the
     * reply would make Gson fail to parse the whole object.
     */
    public class Year  implements Serializable{

        private final static long serialVersionUID = -7193930919353716144L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public Integer name;

    }

}
