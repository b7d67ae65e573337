/*
 * Gson data holder with one String field, studentId, bound through @SerializedName to the key
 * given on it.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangeInfoModel implements Serializable{

    @SerializedName("")
    @Expose
    public String studentId;

}
