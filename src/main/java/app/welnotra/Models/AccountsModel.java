/*
 * Gson data holder for an accounts reply. Top-level strings carry the overall total, total_paid,
 * discount and after_discount. "accounts_details" repeats those figures as Integer fields and adds
 * a remain string, and "account_detail_is" lists bill numbers with payment values. "accounts"
 * holds id and title pairs, and "state" and "lastupdate" use the same one-string-per-entry shape
 * as the other models.
 */
package app.welnotra.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccountsModel implements Serializable{

    private static final long serialVersionUID = -749470799238420777L;
    @SerializedName("accounts")
    @Expose
    public List<Account> accounts = null;
    /**
     * The top-level money figures are Strings, while the same keys inside AccountsDetail are
     * Integer. Code that moves values between them must convert, and a string total must be parsed
     * before any arithmetic.
     */
    @SerializedName("after_discount")
    @Expose
    public String afterDiscount;
    @SerializedName("discount")
    @Expose
    public String discount;
    @SerializedName("state")
    @Expose
    public List<State> state = null;
    @SerializedName("accounts_details")
    @Expose
    public List<AccountsDetail> accountsDetails = null;
    @SerializedName("account_detail_is")
    @Expose
    public List<AccountDetailI> accountDetailIs = null;
    @SerializedName("lastupdate")
    @Expose
    public List<Lastupdate> lastupdate = null;
    @SerializedName("total")
    @Expose
    public String total;
    @SerializedName("total_paid")
    @Expose
    public String totalPaid;

    public class Account implements Serializable{

        private static final long serialVersionUID = 4348452386693691524L;
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("title")
        @Expose
        public String title;

    }

    public class State implements Serializable{

        private static final long serialVersionUID = -4754039248367702051L;
        @SerializedName("state")
        @Expose
        public String state;

    }

    public class AccountDetailI implements Serializable{

        private static final long serialVersionUID = 1108401800162507606L;
        /**
         * Both values are kept as text, so a bill number given as a string keeps any leading zeros
         * unchanged.
         */
        @SerializedName("billno")
        @Expose
        public String billno;
        @SerializedName("paymentvalue")
        @Expose
        public String paymentvalue;

    }

    public class AccountsDetail implements Serializable{

        private static final long serialVersionUID = 5268765154805141295L;
        /**
         * A fractional JSON number such as 12.5 does not fit these Integer fields and makes Gson
         * throw JsonSyntaxException. Absent keys leave them null.
         */
        @SerializedName("after_discount")
        @Expose
        public Integer afterDiscount;
        @SerializedName("discount")
        @Expose
        public Integer discount;
        @SerializedName("remain")
        @Expose
        public String remain;
        @SerializedName("state")
        @Expose
        public String state;
        @SerializedName("total")
        @Expose
        public Integer total;
        @SerializedName("total_paid")
        @Expose
        public Integer totalPaid;

    }

    public class Lastupdate implements Serializable{

        private static final long serialVersionUID = 3091396362275002027L;
        @SerializedName("datetime")
        @Expose
        public String datetime;

    }

}
