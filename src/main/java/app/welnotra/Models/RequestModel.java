/*
 * Gson data holder with method, promocode, image and description strings. None carries @Expose, so
 * a Gson set to exclude unexposed fields skips all four.
 */
package app.welnotra.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestModel implements Serializable {

    @SerializedName("method")
    public String method;

    @SerializedName("promocode")
    public String promocode;

    @SerializedName("image")
    public String image;

    @SerializedName("description")
    public String description;

}
