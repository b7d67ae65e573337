/*
 * Gson data holder for a generic reply that carries "state" and "lastupdate" lists plus method and
 * image strings.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MainResponse implements Serializable
{
    private static final long serialVersionUID = -3433166556431993089L;

    @SerializedName("state")
    @Expose
    public List<State> state = null;

    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    @SerializedName("method")
    public String method;

    @SerializedName("image")
    public String image;


    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

    public class State implements Serializable{

        private static final long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }
}
