/*
 * Maps a follower-list reply onto one object: status entries, follower records and last-update
 * stamps, each from its own JSON array. Gson fills the public fields directly, and lists stay null
 * if their key is absent.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubscribersModel implements Serializable {

    private final static long serialVersionUID = -4350210533421464814L;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("followers")
    @Expose
    public List<Follower> followers = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;


    public class State implements Serializable {

        private final static long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    public class Lastupdate implements Serializable {

        private final static long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

    /**
     * Each follower is only an id and a phone string. The phone number is stored as sent, with no
     * format check.
     */
    public class Follower implements Serializable{

        private final static long serialVersionUID = 6429759827047880868L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("phone")
        @Expose
        public String phone;

    }

}
