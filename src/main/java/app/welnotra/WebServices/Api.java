/*
 * Declares the Retrofit calls the app makes to its school web service. Every method targets the
 * same relative path, MobappAPI.aspx, resolved against URrls.MAIN_URL, so the server can tell
 * operations apart only by the query parameters each caller puts in the map. Webservice builds the
 * implementation with retrofit.create(Api.class) and a lenient Gson converter, which parses each
 * reply into the model named in the Call type. A returned Call does nothing until the caller
 * executes or enqueues it.
 */
package app.welnotra.WebServices;

import app.welnotra.Models.AboutAppModel;
import app.welnotra.Models.AbsenceMdel;
import app.welnotra.Models.AccountsModel;
import app.welnotra.Models.ClassesModel;
import app.welnotra.Models.CountriesModel;
import app.welnotra.Models.DaysModel;
import app.welnotra.Models.DepartmentsModel;
import app.welnotra.Models.ExamsResultsModel;
import app.welnotra.Models.ExamsTableModel;
import app.welnotra.Models.HomeBooleanModels;
import app.welnotra.Models.MainResponse;
import app.welnotra.Models.NotificationsModel;
import app.welnotra.Models.OtherListModel;
import app.welnotra.Models.PollsModel;
import app.welnotra.Models.PreviousDatesModel;
import app.welnotra.Models.StudentInfoModel;
import app.welnotra.Models.StudentsModel;
import app.welnotra.Models.StudentsSpecificationsModel;
import app.welnotra.Models.SubscribersModel;
import app.welnotra.Models.SuggestionsModel;
import app.welnotra.Models.TeachersOpinionsModel;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface Api {
    /**
     * Retrofit rejects a query map with a null key or value, so every entry put in this map, and
     * in each map below, must be non-null.
     */
    @GET("MobappAPI.aspx")
    Call<StudentsModel> registerUser(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<ClassesModel> getClasses(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<StudentsModel> getStudents(@QueryMap HashMap<String, String> params);

    /**
     * Shares AbsenceMdel with absenceDetails below, so both replies must fit that one model, and
     * only the map's parameters decide which data comes back.
     */
    @GET("MobappAPI.aspx")
    Call<AbsenceMdel> absence(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<AbsenceMdel> absenceDetails(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<NotificationsModel> getNotifications(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<DepartmentsModel> getDeparts(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<ExamsTableModel> getExamsTable(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<ExamsResultsModel> examsResults(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<TeachersOpinionsModel> getTeachersOpinions(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<TeachersOpinionsModel> getTeachersOpinionInSubjects(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<OtherListModel> getOtherList(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<StudentInfoModel> getStudentInfo(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<AboutAppModel> aboutApp(@QueryMap HashMap<String, String> params);

    /**
     * Sends one part as multipart/form-data in a POST while the other fields stay in the URL
     * query; the overload below carries the parameters without that part.
     */
    @Multipart
    @POST("MobappAPI.aspx")
    Call<MainResponse> updateInfo(@Part MultipartBody.Part body,@QueryMap HashMap<String, String> params);

    /**
     * Without a part the same update goes out as a GET, so unlike the multipart POST its reply can
     * be stored by the OkHttp cache that Webservice sets up.
     */
    @GET("MobappAPI.aspx")
    Call<MainResponse> updateInfo(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<AccountsModel> getAccounts(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<AccountsModel> getAccountDetails(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<DaysModel> getDays(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<DaysModel> getDaysScheduele(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<HomeBooleanModels> getHomeItems(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<StudentsSpecificationsModel> studentSpecifications(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<PollsModel> getPreviousPools(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<SuggestionsModel> getPreviousSuggestions(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<PreviousDatesModel> getPreviousDates(@QueryMap HashMap<String, String> params);

    /**
     * Both this call and getSubscribers parse into SubscribersModel; only the map's parameters
     * distinguish adding from listing.
     */
    @GET("MobappAPI.aspx")
    Call<SubscribersModel> addSubscribers(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<SubscribersModel> getSubscribers(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<NotificationsModel> sendNotifications(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<MainResponse> cancelMeeting(@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<CountriesModel> getCountries(@QueryMap HashMap<String, String> params);

    /**
     * A POST whose parameters travel only in the URL query; OkHttp caches GET replies only, so
     * this call always needs the network.
     */
    @POST("MobappAPI.aspx")
    Call<MainResponse> sendToken(@QueryMap HashMap<String, String> params);

    /**
     * Takes a list so several parts go in one multipart request; OkHttp refuses to build a
     * multipart body with no parts, so the list must not be empty, and callers with nothing to
     * attach use the GET overload below.
     */
    @Multipart
    @POST("MobappAPI.aspx")
    Call<MainResponse> askForDate(@Part List<MultipartBody.Part> body,@QueryMap HashMap<String, String> params);

    @GET("MobappAPI.aspx")
    Call<MainResponse> askForDate(@QueryMap HashMap<String, String> params);
}
