/*
 * Hosts the main screen: a side drawer menu, a header with the selected student's first name and
 * photo, and a frame_container into which fragments are swapped through MyTools.replaceFragment.
 * onCreate applies the saved language, wires views in initializeDesign, then shows Home with any
 * systemId/pageId extras. Drawer positions handled in onItemClick match indexes in menuText or
 * menuAdmin, so the arrays and the switch must change together. Static views assigned in
 * initializeDesign are used by the static handleConnection to show offline state. When a Firebase
 * instance-id token arrives, onSuccess stores it and posts it with the user's mobile number.
 */
package app.welnotra.Activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.welnotra.Adapters.MenuAdapeter;
import app.welnotra.CustomLayouts.CustomTextView;
import app.welnotra.Fragments.AboutApp;
import app.welnotra.Fragments.AboutSchool;
import app.welnotra.Fragments.AbsenceFragment;
import app.welnotra.Fragments.AccountsFragment;
import app.welnotra.Fragments.ChangeInfo;
import app.welnotra.Fragments.ComplaitnsAndSuggestions;
import app.welnotra.Fragments.DailySchoolScheduleFragment;
import app.welnotra.Fragments.Dates;
import app.welnotra.Fragments.ExamResults;
import app.welnotra.Fragments.ExamsTable;
import app.welnotra.Fragments.Home;
import app.welnotra.Fragments.Notifications;
import app.welnotra.Fragments.Polls;
import app.welnotra.Fragments.PreviousPolls;
import app.welnotra.Fragments.SubscribersMangment;
import app.welnotra.Fragments.TeachersOpinionsFragment;
import app.welnotra.Models.MainResponse;
import app.welnotra.Models.MenuModel;
import app.welnotra.Models.StudentsModel;
import app.welnotra.R;
import app.welnotra.Utils.MyTools;
import app.welnotra.WebServices.Webservice;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener , OnSuccessListener<InstanceIdResult> {
    /**
     * Static, so handleConnection can reach these views without an instance; they hold whatever
     * the most recently created MainActivity assigned in initializeDesign, and are null before
     * that.
     */
    public static Dialog loadingDialog;
    public static RelativeLayout mainLayout;
    public static Snackbar snackbarNoConnection;
    public static AppCompatTextView tvLastUpdates;
    List<MenuModel> menuItems;
    DrawerLayout drawerLayout;
    ImageView ivMenu, ivNotification, ivLanguage, ivStudentPic;
    /**
     * Drawer labels; each entry's array index is the position onItemClick switches on.
     */
    public String[] menuText, menuAdmin;

    ListView menuListView;
    CustomTextView tvStudentName;
    /**
     * True only when exactly one student is stored; decides whether Home and Back stay on this
     * screen or return to the Students picker.
     */
    boolean oneStudent = false;
    Dialog dialog;

    List<StudentsModel.Student> studentsModel = new ArrayList<>();
    RelativeLayout rltByGrand;
    AlertDialog alertDialog;
    /**
     * Filled by onSuccess before sendToken reads it; empty until the token arrives.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale is applied before setContentView so the layout inflates with strings of the saved
        // language.
        MyTools.changeLanguage(MyTools.getCurrentLanguage(this), this);
        setContentView(R.layout.activity_main);
        MyTools.setHeaderFooterColor(this);
        initializeDesign();
        Bundle bundle = new Bundle();
        // Extras are forwarded only when systemId is present; if pageId is then absent it becomes
        // -1.
        if (getIntent().hasExtra("systemId")) {
            bundle.putInt("systemId", getIntent().getIntExtra("systemId", -1));
            bundle.putInt("pageId", getIntent().getIntExtra("pageId", -1));
        }
        // Home goes into frame_container, the container every navigation in this class targets.
        MyTools.replaceFragment(this, new Home(), bundle, R.id.frame_container);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        // Reapplied ahead of super.onResume so the configuration matches the saved language each
        // time the screen comes back.
        MyTools.changeLanguage(MyTools.getCurrentLanguage(this), this);
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void initializeDesign()
    {
        // These static assignments must happen before any handleConnection call, which
        // dereferences snackbarNoConnection and tvLastUpdates.
        loadingDialog = MyTools.createLoadingBar(this);
        mainLayout = (RelativeLayout) findViewById(R.id.activity_main);
        snackbarNoConnection = MyTools.noConnection(this,mainLayout);
        menuListView = (ListView) findViewById(R.id.lv_left_drawer);
        tvLastUpdates = (AppCompatTextView) findViewById(R.id.tv_main_last_update);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ivMenu = (ImageView) findViewById(R.id.image_main_menu);
        ivNotification = (ImageView) findViewById(R.id.image_main_notifications);
        ivLanguage = (ImageView) findViewById(R.id.image_main_language);
        ivStudentPic = (ImageView) findViewById(R.id.image_main_header_item_profile);
        tvStudentName = (CustomTextView) findViewById(R.id.tv_main_header_item_profile);
        rltByGrand = (RelativeLayout) findViewById(R.id.rlt_grand);
        // Initialises the Universal Image Loader singleton with its default configuration.
        ImageLoaderInitialize();

        // Both Glide caches are bypassed so the stored image reference is fetched fresh each time
        // the screen is built.
        Glide.with(MainActivity.this)
                .load(MyTools.getShared(MainActivity.this, "studentImage"))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(ivStudentPic);
        // Shows only the first space-separated word, e.g. a stored "First Middle Last" displays
        // "First".
        tvStudentName.setText(MyTools.getShared(MainActivity.this,"studentName").split(" ")[0] + "");
        clickListeners();
        menu();
        // Registering with the activity scopes the listener to it; onSuccess then stores the token
        // and posts it.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(MainActivity.this, this);

        // Read once here; later changes to the stored list are not seen until the activity is
        // recreated.
        oneStudent = oneStudent();

    }

    private void clickListeners()
    {
        ivNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTools.replaceFragment(MainActivity.this,new Notifications(),null, R.id.frame_container);
            }
        });
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer on the start edge, which is left in left-to-right layouts and
                // right in right-to-left ones.
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawer(GravityCompat.START);
                else
                    drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        ivLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
    }

    /**
     * Offline: shows the no-connection snackbar and the last_update label with date appended.
     * Online: hides the label and dismisses the snackbar only if it is showing.
     */
    public static void handleConnection(Context context, String date)
    {
        if (!MyTools.haveNetworkConnection(context)) {
            snackbarNoConnection.show();
            tvLastUpdates.setVisibility(View.VISIBLE);
            tvLastUpdates.setText(context.getResources().getString(R.string.last_update) + date);
        } else {
            tvLastUpdates.setVisibility(View.GONE);
            if (snackbarNoConnection.isShown())
                snackbarNoConnection.dismiss();
        }
    }
    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v, Gravity.BOTTOM);
        // Each language name gets its array index as item id, so index 0 selects "ar" and any
        // other index selects "en".
        String[] lang = getResources().getStringArray(R.array.language);
        for (int i=0; i<lang.length; i++)
            popup.getMenu().add(Menu.NONE,i,Menu.NONE,lang[i]);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                if (item.getItemId() == 0) {
                    // The activity finishes and starts a fresh instance of itself so every view is
                    // rebuilt under the new locale.
                    MyTools.changeLanguage("ar", MainActivity.this);
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(intent);
                } else {
                    MyTools.changeLanguage("en", MainActivity.this);
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(intent);
                }
                return false;
            }
        });
        popup.show(); //showing popup menu
    }
    private void ImageLoaderInitialize() {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getBaseContext());
        ImageLoader.getInstance().init(config);
    }
    private void menu()
    {
        // Both lists share their first seven entries; the admin list adds the simulation entry at
        // position 7, handled as case 7 in onItemClick.
        menuText =  new String[]{getResources().getString(R.string.menu_home),
                getResources().getString(R.string.menu_followers),
                getResources().getString(R.string.menu_lang),
                getResources().getString(R.string.menu_about_app),
                getResources().getString(R.string.menu_about_school),
                getResources().getString(R.string.menu_change_strudent_info),
                getResources().getString(R.string.menu_change_strudent)};
        menuAdmin = new String[]{getResources().getString(R.string.menu_home),
                getResources().getString(R.string.menu_followers),
                getResources().getString(R.string.menu_lang),
                getResources().getString(R.string.menu_about_app),
                getResources().getString(R.string.menu_about_school),
                getResources().getString(R.string.menu_change_strudent_info),
                getResources().getString(R.string.menu_change_strudent),
                getResources().getString(R.string.menu_simulate)};
        menuItems = new ArrayList<>();
        // A stored isAdmin of "0" gives the seven-item menu; any other value gives the eight-item
        // admin menu.
        if (MyTools.getShared(MainActivity.this, "isAdmin").equals("0")) {
            for (int i = 0; i < menuText.length; i++) {
                menuItems.add(new MenuModel(menuText[i]));
            }
        } else {
            for (int i = 0; i < menuAdmin.length; i++) {
                menuItems.add(new MenuModel(menuAdmin[i]));
            }
        }
        menuListView.setOnItemClickListener(this);
        menuListView.setAdapter(new MenuAdapeter(this, menuItems));
    }

    /**
     * Builds the contact dialog into alertDialog without showing it; alertDialog.show() must be
     * called separately.
     */
    public void setupGrandStyle(){
        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View alertLayout = inflater.inflate(R.layout.grandstyle, null);
        TextView grandSite = (TextView) alertLayout.findViewById(R.id.grandSite);
        TextView mobile = (TextView) alertLayout.findViewById(R.id.mobile);
        LinearLayout callWhatsApp = (LinearLayout) alertLayout.findViewById(R.id.callWhatsApp);
        LinearLayout callPhone = (LinearLayout) alertLayout.findViewById(R.id.callPhone);
        ImageView close = (ImageView) alertLayout.findViewById(R.id.close);
        // The underline flag is combined with grandSite's paint flags and applied to the mobile
        // label.
        mobile.setPaintFlags(grandSite.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Exceptions from makeCall are caught and logged so a failing call does not
                    // escape the click handler.
                    MyTools.makeCall(MainActivity.this,"+00205550100100");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        callPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MyTools.makeCall(MainActivity.this,"+00205550100100");
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        callWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contact = "+205550100100";
                try {
                    // WhatsApp expects the number without a leading "00"
                    if (contact.charAt(0) == '0' && contact.charAt(1) == '0'){
                        contact = contact.replaceFirst("00","");
                    }
                    // Targets a fixed conversation component by package name; if that app is
                    // absent, startActivity throws and the catch shows the setup_whats toast.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    // The jid extra is the number followed by a fixed domain suffix.
                    intent.putExtra("jid", contact + "@s.whatsapp.net");
                    MainActivity.this.startActivity(intent);
                }catch (Exception e)
                {
                    Toast.makeText(MainActivity.this,""+getResources().getString(R.string.setup_whats), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The HTML anchor is rendered as a red link label.
        grandSite.setText(Html.fromHtml("<a href=\"http://www.developer.example/\"><font color='red'>www.developer.example</font> </a> "));
        // Without this movement method the anchor renders but does not respond to taps.
        grandSite.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this,R.style.CustomDialog);
        alert.setView(alertLayout);
        alert.setCancelable(true);
        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Looks at the fragment currently in frame_container to choose where Back goes.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Any listed secondary screen returns to Home instead of popping history.
        if (fragment instanceof AboutApp ||
                fragment instanceof AboutSchool ||
                fragment instanceof AbsenceFragment ||
                fragment instanceof AccountsFragment ||
                fragment instanceof ChangeInfo ||
                fragment instanceof ComplaitnsAndSuggestions ||
                fragment instanceof DailySchoolScheduleFragment ||
                fragment instanceof Dates ||
                fragment instanceof ExamsTable ||
                fragment instanceof Notifications ||
                fragment instanceof Polls ||
                fragment instanceof SubscribersMangment ||
                fragment instanceof TeachersOpinionsFragment ||
                fragment instanceof PreviousPolls ||
                fragment instanceof ExamResults)
            MyTools.replaceFragment(MainActivity.this,new Home(), null, R.id.frame_container);
        else if (fragment instanceof Home)
        {
            // From Home with one student, finishAffinity closes the whole task; otherwise this
            // screen finishes and the Students picker opens.
            if (oneStudent)
                finishAffinity();
            else {
                finish();
                MyTools.startActivity(this, Students.class,null);
            }
        }
        else
            super.onBackPressed();
        // The drawer is closed after whichever branch ran, including after finish.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }
    private boolean oneStudent()
    {
        // Reads the stored list under key StudentsModel; zero students and several students both
        // yield false.
        studentsModel = MyTools.getObjList(MainActivity.this, "StudentsModel",
                new TypeToken<List<StudentsModel.Student>>() {}.getType());
        return studentsModel.size() == 1;
    }
    private void showDialog()
    {
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The user's mobile with '+' removed, compared against the stored parentmobile to gate
        // parent-only items.
        String mobileNo = MyTools.getShared(MainActivity.this, "userMobile").replace("+","");
        switch (i) {
            case 0://home
                if (oneStudent)
                    MyTools.replaceFragment(MainActivity.this, new Home(), null, R.id.frame_container);
                else
                {
                    Intent intent = new Intent(MainActivity.this, Students.class);
                    finish();
                    startActivity(intent);
                }
                break;
            case 1://followers
                // Allowed for the parent account or when isAdmin is "1"; everyone else gets the
                // not_parent toast.
                if(MyTools.getShared(MainActivity.this, "parentmobile").equals(mobileNo) || MyTools.getShared(MainActivity.this, "isAdmin").equals("1"))
                    MyTools.replaceFragment(MainActivity.this,new SubscribersMangment(),null, R.id.frame_container);
                else
                    Toast.makeText(this, ""+getResources().getString(R.string.not_parent), Toast.LENGTH_SHORT).show();
                break;
            case 2://lang
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                // Toggles the language: "ar" switches to "en", any other current language switches
                // to "ar", then the activity restarts to apply it.
                if(MyTools.getCurrentLanguage(MainActivity.this).equals("ar"))
                {
                    MyTools.changeLanguage("en", MainActivity.this);
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(intent);
                } else {
                    MyTools.changeLanguage("ar", MainActivity.this);
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(intent);
                }
                break;
            case 3://about the app
                MyTools.replaceFragment(MainActivity.this,new AboutApp(),null, R.id.frame_container);
                break;
            case 4://about the school
                MyTools.replaceFragment(MainActivity.this,new AboutSchool(),null, R.id.frame_container);
                break;
            case 5://change info
                if(MyTools.getShared(MainActivity.this, "parentmobile").equals(mobileNo) || MyTools.getShared(MainActivity.this, "isAdmin").equals("1"))
                    MyTools.replaceFragment(MainActivity.this,new ChangeInfo(),null,R.id.frame_container);
                else
                    Toast.makeText(this, ""+getResources().getString(R.string.not_parent), Toast.LENGTH_SHORT).show();
                break;
            case 6://change student
                // With one student there is nothing to switch to, so only a toast is shown.
                if (oneStudent)
                    Toast.makeText(this, getResources().getString(R.string.one_student), Toast.LENGTH_SHORT).show();
                else {
                    intent = new Intent(MainActivity.this, Students.class);
                    finish();
                    startActivity(intent);
                }
                break;
            case 7:
                // Simulation entry: asks for an id or phone and opens Students with it as
                // txtAsAdmin and fromSimulation set to true.
                dialog = MyTools.dialogWithET(MainActivity.this,getResources().getString(R.string.id_or_phone), new app.welnotra.Utils.NoConnection() {
                    @Override
                    public void onOk() {}
                    @Override
                    public void onTextEntered(String id) {
                        // Empty input does nothing, leaving this screen in place.
                        if (!id.isEmpty()) {
                            Intent intent = new Intent(MainActivity.this, Students.class);
                            intent.putExtra("txtAsAdmin", id);
                            intent.putExtra("fromSimulation", true);
                            finish();
                            startActivity(intent);
                        }
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
        // Runs for every position, so the drawer closes even when an item only shows a toast.
        drawerLayout.closeDrawer(GravityCompat.START);
    }
    private void sendToken(){
        // A LinkedHashMap keeps the stored-procedure name first and the parameters in insertion
        // order.
        HashMap<String, String> mParams = new LinkedHashMap<>();
        mParams.put("SPname", "MobApp.GetToken");
        // Sends the user's stored mobile together with the token saved by onSuccess.
        mParams.put("@Phonenumber", MyTools.getShared(this, "userMobile"));
        mParams.put("@tokenid", token);
        Webservice.getInstance(this).getApi().sendToken(mParams).enqueue(new Callback<MainResponse>() {
            @Override
            public void onResponse(Call<MainResponse> call, Response<MainResponse> response) {

            }

            @Override
            public void onFailure(Call<MainResponse> call, Throwable t) {

            }
        });
    }
    @Override
    public void onSuccess(InstanceIdResult instanceIdResult) {
        // The token is stored in the field before sendToken, which reads it from there.
        token = instanceIdResult.getToken();
        sendToken();
        Log.d("onSuccess: ", "token received");
    }


}
