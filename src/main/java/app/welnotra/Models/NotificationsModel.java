/*
 * Gson data holder for a notifications reply: a "notifications" list of messages, a
 * "dropdowngroup" list of id and name pairs, and the usual "state" and "lastupdate" lists. Each
 * message carries text, optional link, video and voice link strings, a type, and numeric category
 * and page ids.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotificationsModel implements Serializable{

    private static final long serialVersionUID = 4307436735478998533L;
    @SerializedName("notifications")
    @Expose
    public List<Notification> notifications = null;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("dropdowngroup")
    @Expose
    public List<Dropdowngroup> dropdowngroup = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;

    public class Notification implements Serializable{

        private static final long serialVersionUID = 3052863367146823010L;
        @SerializedName("date")
        @Expose
        public String date;
        /**
         * Unlike the primitive ids below, an absent id stays null.
         */
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("link")
        @Expose
        public String link;
        @SerializedName("linkname")
        @Expose
        public String linkname;
        @SerializedName("type")
        @Expose
        public String type;
        /**
         * A primitive int, so a missing or null key leaves it 0, which cannot be told apart from a
         * real 0.
         */
        @SerializedName("msgcatid")
        @Expose
                public int msgCatId;
        /**
         * Like msgCatId, this is primitive, and a non-integer value such as a decimal or text
         * makes Gson throw JsonSyntaxException for the whole reply.
         */
        @SerializedName("pageid")
        @Expose
                public int pageid;
        @SerializedName("text")
        @Expose
        public String text;
        @SerializedName("video")
        @Expose
        public String video;
        /**
         * The "adminreadstatus" key is read into a field named state. It is a plain String and
         * unrelated to the outer class's State list.
         */
        @SerializedName("adminreadstatus")
        @Expose
        public String state;
        @SerializedName("voice_link")
        @Expose
        public String voiceLink;


    }

    public class Dropdowngroup implements Serializable{

        private static final long serialVersionUID = 2716222163507793475L;
        /**
         * Kept as a String, even though Notification ids are Integer.
         */
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("name")
        @Expose
        public String name;

    }

    public class State implements Serializable{

        private static final long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
