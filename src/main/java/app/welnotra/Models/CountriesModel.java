/*
 * Gson data holder for three lookup lists in one reply. Each "countries" and "providers" entry
 * carries code, id and name, and each "regtype" entry carries an id with two strings keyed "ar"
 * and "en". The outer class declares no serialVersionUID, unlike its nested types.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CountriesModel implements Serializable{

    @SerializedName("countries")
    @Expose
    public List<Country> countries = null;

    @SerializedName("regtype")
    @Expose
    public List<RegType> regType = null;

    @SerializedName("providers")
    @Expose
    public List<Provider> providers = null;

    public class Country implements Serializable{

        private static final long serialVersionUID = 5120165224286576816L;
        @SerializedName("code")
        @Expose
        public String code;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;

    }

    public class RegType implements Serializable{

        private static final long serialVersionUID = 5120165224286576816L;
        @SerializedName("ar")
        @Expose
        public String ar;
        @SerializedName("en")
        @Expose
        public String en;
        @SerializedName("id")
        @Expose
        public Integer id;

    }

    public class Provider implements Serializable{

        private static final long serialVersionUID = -3516782553533259349L;
        @SerializedName("code")
        @Expose
        public String code;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("name")
        @Expose
        public String name;

    }

}
