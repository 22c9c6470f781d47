/*
 * Runs the main VPN screen. It binds to strongSwan's VpnStateService and shows the tunnel state on
 * a connect button, keeps the chosen server in the default SharedPreferences, and lists servers
 * from a Firebase node in a bottom sheet. Picking a server saves its details. loadProfile then
 * writes them into the stored VpnProfile with id 1, or inserts a new one, and loadOtherVPN
 * disconnects and starts VpnProfileControlActivity with that profile's UUID. The state listener is
 * registered only while the activity is visible, whichever of onStart and onServiceConnected runs
 * second. A connected state also starts an IP lookup over Volley and a background ping.
 */
package com.dratelio.hero_vpn_pro;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kyleduo.switchbutton.SwitchButton;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;

import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

/**
 * Implements VpnStateListener so that, while registered, the bound service calls stateChanged on
 * each state change and the UI is redrawn.
 */
public class HomeActivity extends AppCompatActivity implements VpnStateService.VpnStateListener {

    private static final String TAG = "HomeActivity";
    /**
     * True between onStart and onStop. onServiceConnected reads it so that it registers the
     * listener only while the screen is shown.
     */
    private boolean mVisible;
    private TextView txtConnectionStatus;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected. loadOtherVPN uses it
     * directly, so it expects the binding to have completed.
     */
    private VpnStateService mService;
    private CoordinatorLayout mParent;
    /**
     * Bounce animation repeated on the connect button while the state is CONNECTING;
     * clearAnimation stops it on CONNECTED.
     */
    private Animation myAnim;
    SharedPreferences preferences;
    private RequestQueue requestQueue;
    /**
     * The left list is filled from Firebase by getdata. The right list only gets an adapter and a
     * click handler in change_location.
     */
    private RecyclerView mBottomSheetRecyclerLeft;
    private RecyclerAdapter mAdapterLeft;
    private RecyclerAdapter mAdapterRight;
    private LinearLayoutManager mLayoutManagerLeft;
    private View mBottomSheetView;
    /**
     * Controls the server sheet. Peek height is kept at 0, so when collapsed the sheet is fully
     * off screen.
     */
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private RecyclerView mBottomSheetRecyclerRight;
    private LinearLayoutManager mLayoutManagerRight;

    private RelativeLayout layoutSwitch;
    ImageView viewCircleOutline;

    private ImageView imgSelectedCountry;
    private TextView txtSelectedCountry, txtSelectedCity;
    private LinearLayout layoutBottom;
    private CardView cardview;
    private VpnProfile profile;
    SharedPreferences.Editor editor;

    private VpnProfileDataSource mDataSource;

    SwitchButton ondemandSwitch, daynightSwitch;

    /**
     * Time in milliseconds of the previous back press, compared in onBackPressed to detect a
     * second press within one second.
     */
    long back_pressed;

    /**
     * Parallel to countrycodeimage: a code's index here picks the flag at the same index, and that
     * index is what gets stored as CountryCodeImg. For example, "GB-img" is index 6, which selects
     * R.drawable.unitedkingdom. Both arrays hold 13 entries and must be edited together.
     */
    String[] CountryCodevalues = {"AM-img","CN-img","GR-img","IN-img","JP-img","SG-img","GB-img","US-img","AU-img","CA-img","FR-img","HK-img","KR-img"};
    int[] countrycodeimage = {R.drawable.armenia, R.drawable.china, R.drawable.greece, R.drawable.india, R.drawable.japan, R.drawable.singapore, R.drawable.unitedkingdom,
            R.drawable.us_a, R.drawable.australia, R.drawable.canada ,R.drawable.france, R.drawable.hongkong, R.drawable.southkorea };

    /**
     * Current server details. They are filled by set_last_server from preferences or by
     * okConnectNow from a list pick, and loadProfile copies them into the VPN profile.
     */
    String servername, username, password, gateway;

    /**
     * Holds the "ip" field of the last successful IP-check response.
     */
    String ip_value = "";

    private VpnProfile.SelectedAppsHandling mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;

    private VpnType mVpnType = VpnType.IKEV2_EAP;

    private SortedSet<String> mSelectedApps = new TreeSet<String>();

    /**
     * Firebase listener currently attached to serverinfo. It is kept so getdata can detach it
     * before adding another, which avoids duplicate callbacks each time the sheet is reopened.
     */
    private ValueEventListener mServerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_new_home);

        // Shows the policy dialog first. Cancelling it finishes the activity.
        privacypolicy();

        // This data source stays open for the activity's lifetime and is closed in onDestroy. The
        // other methods open and close their own short-lived sources.
        mDataSource = new VpnProfileDataSource(this);
        mDataSource.open();

        mBottomSheetView = findViewById(R.id.main_bottomsheet);
        mBottomSheetRecyclerLeft = findViewById(R.id.btm_recyclerview_left);
        mLayoutManagerLeft = new LinearLayoutManager(this);
        mBottomSheetRecyclerLeft.setLayoutManager(mLayoutManagerLeft);

        layoutSwitch = findViewById(R.id.layoutSwitch);
        viewCircleOutline = findViewById(R.id.viewCircleOutline);
        imgSelectedCountry = findViewById(R.id.imgSelectedCountry);
        txtSelectedCountry = findViewById(R.id.txtSelectedCountry);
        txtSelectedCity = findViewById(R.id.txtSelectedCity);
        layoutBottom = findViewById(R.id.layoutBottom);
        cardview = findViewById(R.id.cardview);
        ondemandSwitch = findViewById(R.id.connect_on_demand);
        daynightSwitch = findViewById(R.id.day_night);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        int onDemandValue = preferences.getInt("onDemand",0);

        Intent serviceIntent = new Intent(this, VpnStateService.class);
        // Binding is asynchronous: mService is set later in mServiceConnection, and
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(serviceIntent, mServiceConnection, Service.BIND_AUTO_CREATE);

        VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
        dataSource.open();
        // Profile id 1 is the only slot this screen reads. loadProfile overwrites it or creates a
        // profile.
        profile = dataSource.getVpnProfile(1);
        dataSource.close();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        myAnim = AnimationUtils.loadAnimation(this, R.anim.bounceanim);
        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
        myAnim.setInterpolator(interpolator);
        myAnim.setRepeatCount(Animation.INFINITE);
        myAnim.setRepeatMode(Animation.RESTART);

        // This runs before the switch listener is attached below, so restoring the check does not
        // write the preference back.
        if(onDemandValue == 1)
        {
            ondemandSwitch.setChecked(true);
        }

        int night = preferences.getInt("nightmode",0);
        if(night == 1)
        {
            daynightSwitch.setChecked(true);
            // setDefaultNightMode affects the whole app and can recreate started activities when
            // the mode actually changes.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        // Saves the switch as 1 or 0 under onDemand, which onCreate reads to restore the switch.
        ondemandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(ondemandSwitch.isChecked())
                {
                    editor.putInt("onDemand",1);
                    editor.apply();
                }
                else
                {
                    editor.putInt("onDemand",0);
                    editor.apply();
                }
            }
        });

        // Saves the switch under nightmode and applies the matching app-wide night mode at once.
        daynightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(daynightSwitch.isChecked())
                {
                    editor.putInt("nightmode",1);
                    editor.apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                else
                {
                    editor.putInt("nightmode",0);
                    editor.apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        });

        // Re-reads profile 1 on every tap, so it picks up a profile just saved by loadProfile.
        // With none stored, it asks the user to choose a destination. Otherwise it sends the
        // profile's UUID to VpnProfileControlActivity with the START_PROFILE action.
        layoutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VpnProfileDataSource dataSource = new VpnProfileDataSource(HomeActivity.this);
                dataSource.open();
                profile = dataSource.getVpnProfile(1);
                dataSource.close();

                if (profile == null) {
                    Toast.makeText(HomeActivity.this, "Choose Destination", Toast.LENGTH_SHORT).show();

                } else {
                    Intent vpnIntent = new Intent(HomeActivity.this, VpnProfileControlActivity.class);
                    vpnIntent.setAction("org.strongswan.android.action.START_PROFILE");
                    vpnIntent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.getUUID().toString());
                    startActivity(vpnIntent);
                }
            }
        });

        // Must run after preferences is assigned and the selected-server views are found, because
        // it reads both.
        set_last_server();

        txtConnectionStatus = findViewById(R.id.txtConnectionStatus);
        // checkIp needs this queue and updateView needs txtConnectionStatus. Binding callbacks
        // arrive on the main thread after onCreate returns, so both are set before updateView can
        // run.
        requestQueue = Volley.newRequestQueue(HomeActivity.this);
        mBottomSheetRecyclerRight = findViewById(R.id.btm_recyclerview_right);
        mLayoutManagerRight = new LinearLayoutManager(HomeActivity.this);
        mBottomSheetRecyclerRight.setLayoutManager(mLayoutManagerRight);

        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetView);
        mBottomSheetBehavior.setPeekHeight(0);

        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The server card is hidden while the sheet is fully expanded and shown again once
                // it collapses. Peek height is reset to 0 so the collapsed sheet stays off screen.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        cardview.setVisibility(View.GONE);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        mBottomSheetBehavior.setPeekHeight(0);
                        cardview.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * If the activity is already visible when the binder arrives, it registers and refreshes at
     * once. Otherwise onStart does this once mService is set.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VpnStateService.LocalBinder binder = (VpnStateService.LocalBinder) service;
            mService = binder.getService();
            if (mVisible) {
                mService.registerListener(HomeActivity.this);
                updateView();
            }
        }
    };

    /**
     * Restores the server last saved by shared_server_value. A null servername means nothing was
     * saved yet. CountryCodeImg is an index into countrycodeimage and defaults to 0, the first
     * flag, when missing; a stored 7, for example, shows R.drawable.us_a.
     */
    public void set_last_server()
    {
        String last_selected_servername = preferences.getString("servername",null);

        if(last_selected_servername != null)
        {
            String last_username = preferences.getString("username","");
            String last_password = preferences.getString("password","");
            String last_city = preferences.getString("state","");
            int last_flag = preferences.getInt("CountryCodeImg",0);

            txtSelectedCountry.setText(last_selected_servername);
            txtSelectedCity.setText(last_city);

            imgSelectedCountry.setImageResource(countrycodeimage[last_flag]);

            servername = last_selected_servername;
            username = last_username;
            password = last_password;
            gateway = preferences.getString("gateway","");
        }
        else
        {
            Toast.makeText(this,"No server select",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Writes the current servername, username, password and gateway into profile 1. It updates
     * that profile when it exists and inserts a new one otherwise, so the next start uses the last
     * chosen server. Dashes in servername become spaces in the profile name, so "United-States" is
     * stored as "United States".
     */
    public void loadProfile()
    {
        VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
        dataSource.open();
        profile = dataSource.getVpnProfile(1);

        if(profile != null)
        {
            Log.d(TAG, "onCreate: profile is NULL");
            profile.setName(servername.replaceAll("-"," ").trim());
            profile.setUsername(username);
            profile.setPassword(password);
            profile.setVpnType(VpnType.IKEV2_EAP);
            profile.setGateway(gateway);
            profile.setFlags(0);

            profile.setSplitTunneling(2);


            // The selectedapps preference maps 1 to exclude the chosen apps and 2 to only the
            // chosen apps. Any other value, including the default 0, disables per-app handling.
            int select_app_option = preferences.getInt("selectedapps",0);

            if(select_app_option == 1)
            {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
            }
            else if(select_app_option == 2)
            {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
            }
            else
            {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
            }

            dataSource.updateVpnProfile(profile);
        }

        // After the update branch, profile is non-null, so this branch runs only when no profile 1
        // was found.
        if(profile == null)
        {
            Log.d(TAG, "onCreate: profile is NULL");
            profile = new VpnProfile();
            profile.setName(servername.replaceAll("-"," ").trim());
            profile.setUsername(username);
            profile.setPassword(password);
            profile.setVpnType(VpnType.IKEV2_EAP);
            profile.setGateway(gateway);
            profile.setFlags(0);

            profile.setSplitTunneling(2);

            int select_app_option = preferences.getInt("selectedapps",0);

            if(select_app_option == 1)
            {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
            }
            else if(select_app_option == 2)
            {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
            }
            else
            {
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
            }

            dataSource.insertProfile(profile);
        }
        else
        {
            Log.d(TAG, "onCreate: profile is not null : "+profile.getGateway());

        }

        dataSource.close();

    }

    /**
     * Saves the chosen server into the profile, drops the current tunnel, then starts the profile
     * again by UUID. loadProfile has to run first so that profile is non-null and holds the new
     * gateway when its UUID is read.
     */
    public void loadOtherVPN() {

        loadProfile();

        mService.disconnect();

        Intent vpnIntent = new Intent(HomeActivity.this, VpnProfileControlActivity.class);
        vpnIntent.setAction("org.strongswan.android.action.START_PROFILE");
        vpnIntent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.getUUID().toString());
        startActivity(vpnIntent);
    }

    //checking the connection status
    private void updateView() {
        // Maps the service state onto the button. DISABLED shows a pale outline and "Connect".
        // CONNECTED turns green, stops the bounce and starts the IP check. CONNECTING turns amber,
        // bounces and disables the text. DISCONNECTING changes only the text, and any other state
        // leaves the view as it is. DISABLED and CONNECTED may both open the review prompt.
        VpnStateService.State state = mService.getState();
        Log.d(TAG, "updateView: state : " + state.name());
        switch (state) {
            case DISABLED:
                txtConnectionStatus.setText("Connect");
                viewCircleOutline.setColorFilter(Color.argb(255, 239, 224, 227));
                txtConnectionStatus.setEnabled(true);
                inAppReview();
                break;
            case CONNECTED:
                txtConnectionStatus.setText("Connected");
                txtConnectionStatus.setEnabled(true);
                viewCircleOutline.setColorFilter(Color.argb(255, 0, 222, 0));
                layoutSwitch.clearAnimation();
                inAppReview();
                checkIp();
                break;
            case CONNECTING:
                txtConnectionStatus.setText("Connecting...");
                viewCircleOutline.setColorFilter(Color.argb(255, 255, 180, 0));
                layoutSwitch.startAnimation(myAnim);
                txtConnectionStatus.setEnabled(false);
                break;
            case DISCONNECTING:
                txtConnectionStatus.setText("Disconnecting...");
                txtConnectionStatus.setEnabled(false);
                break;
            default:
                break;
        }
    }

    public void getPingValue()
    {
        // doPing does blocking network work, which Android forbids on the main thread, so it runs
        // on a new thread. Any exception is only printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    doPing();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Starts with one blocking ping so an unresolvable host ends early through
     * UnknownHostException. It then starts five pings with a one-second timeout each, whose
     * results come back through the listener.
     */
    private void doPing() throws Exception {
        final String pingIP = "google.com";

        if (TextUtils.isEmpty(pingIP)) {
            appendResultsText("Invalid Ip Address");
            return;
        }

        try {
            // simple ping
            Ping.onAddress(pingIP).setTimeOutMillis(1000).doPing();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            appendResultsText(e.getMessage());
            return;
        }

        Ping.onAddress(pingIP).setTimeOutMillis(1000).setTimes(5).doPing(new Ping.PingListener() {
            @Override
            public void onResult(PingResult pingResult) {
                if (!pingResult.isReachable){
                    appendResultsText("");
                }
            }

            @Override
            public void onFinished(PingStats pingStats) {
                // Formats the minimum round-trip time with two decimals: 23.456 becomes "23.46ms".
                // The decimal separator follows the default locale.
                String result = String.format("%.2fms", pingStats.getMinTimeTaken());
                appendResultsText(result);
            }

            @Override
            public void onError(Exception e) {
            }
        });



    }

    private void appendResultsText(final String results){
        // Ping callbacks arrive off the main thread, so results are posted to the UI thread before
        // any view is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Requests a JSON object from the IP-check endpoint and reads its "ip" field into ip_value.
     * Only a successful parse goes on to the ping. Volley delivers both callbacks on the main
     * thread.
     */
    private void checkIp()
    {

        String url = "https://vpn-api.example/ipcheck.php";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    ip_value = response.getString("ip");
                    getPingValue();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        requestQueue.add(request);

    }

    /**
     * Click handler named in the layout. It opens the sheet and gives both lists new adapters and
     * click handlers. The empty list passed to update empties the left list until getdata's
     * Firebase callback fills it.
     */
    public void change_location(View view) {

        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        mAdapterLeft = new RecyclerAdapter();
        mBottomSheetRecyclerLeft.setAdapter(mAdapterLeft);
        mAdapterLeft.setOnClickInterface(new RecyclerAdapter.OnClickInterface() {
            @Override
            public void onClick(TempModel model) {
                okConnectNow(model);
            }
        });

        mAdapterRight = new RecyclerAdapter();
        mBottomSheetRecyclerRight.setAdapter(mAdapterRight);
        // A pick from the right list always collapses the sheet. A pick from the left list
        // collapses it only through okConnectNow when the server's status is 0.
        mAdapterRight.setOnClickInterface2(new RecyclerAdapter.OnClickInterface2() {
            @Override
            public void onClick(TempModel model) {
                okConnectNow(model);
                mBottomSheetBehavior.setPeekHeight(0);
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        ArrayList<TempModel> modelArrayList = new ArrayList<>();
        getdata();
        mAdapterLeft.update(modelArrayList);
    }

    /**
     * Shows the picked server, stores it in fields and preferences, then switches the VPN to it
     * after a one-second delay. Dashes in country and city become spaces, reversing the
     * whitespace-to-dash step in getdata: "New-York" is shown as "New York".
     */
    private void okConnectNow(TempModel model) {
        String country = model.getCountry_name().replaceAll("-"," ").trim();
        String city = model.getCity_name().replaceAll("-"," ").trim();

        txtSelectedCountry.setText(country);
        txtSelectedCity.setText(city);
        imgSelectedCountry.setImageResource(model.flag_img);

        // These fields must be set before the delayed loadOtherVPN, because loadProfile copies
        // them into the profile.
        gateway = model.getIp();
        username = model.getUsername();
        password = model.getPassword();
        servername = model.getCountry_name();

        shared_server_value(country,username,password,gateway,model.getCountry_name().replaceAll("-"," ").trim()
                ,model.getCity_name().replaceAll("-"," ").trim(),model.getCountryCodeImg());

        // Status comes from the inactive array. A value of 0 collapses the sheet first, and any
        // other value leaves the sheet as it is. Both cases reconnect after 1000 ms.
        if (model.getStatus() == 0) {

            mBottomSheetBehavior.setPeekHeight(0);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

             // This runs from a click on the UI thread, so the no-argument Handler attaches to the
             // main looper and loadOtherVPN runs there.
             new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     loadOtherVPN();
                 }
             }, 1000);
        } else {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadOtherVPN();
                }
            }, 1000);

        }
    }

    /**
     * Listens on the serverinfo node, whose children are parallel arrays stored as JSON text.
     * Entry i of each array describes one server. Every data change clears the list and rebuilds
     * it from scratch.
     */
    public void getdata() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("serverinfo");
        //list for leftbottomsheet set
        List<TempModel> modelArrayListleft = new ArrayList<>();

        // Each reference here points at the same path, so removing the old listener stops it
        // firing alongside the new one.
        if (mServerListener != null) {
            databaseReference.removeEventListener(mServerListener);
        }
        mServerListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {

                    modelArrayListleft.clear();
                    JSONArray CountryCode = new JSONArray(snapshot.child("CountryCode").getValue().toString());
                    JSONArray CountryCodeImd = new JSONArray(snapshot.child("CountryCodeImd").getValue().toString());
                    JSONArray Ip = new JSONArray(snapshot.child("Ip").getValue().toString());
                    // Runs of whitespace become single dashes before parsing, so a name like "New
                    // York" is kept as the one token "New-York". okConnectNow turns the dashes
                    // back into spaces for display.
                    JSONArray States = new JSONArray(snapshot.child("States").getValue().toString().trim().replaceAll("\\s+","-"));
                    JSONArray Countries = new JSONArray(snapshot.child("countries").getValue().toString().trim().replaceAll("\\s+","-"));
                    JSONArray Inactive = new JSONArray(snapshot.child("inactive").getValue().toString());
                    JSONArray isPremium = new JSONArray(snapshot.child("isPremium").getValue().toString());
                    JSONArray password = new JSONArray(snapshot.child("password").getValue().toString());
                    JSONArray username = new JSONArray(snapshot.child("username").getValue().toString());


                    // The loop bound comes from username's length, and every other array is read
                    // at the same index. If any of them is shorter, getString throws and the catch
                    // below ends the rebuild.
                    for (int i = 0; i < username.length(); i++) {

                        int valueIndex;
                        ArrayList<String> listValue = new ArrayList<>(Arrays.asList(CountryCodevalues));
                        // Entries whose CountryCodeImd value is not in CountryCodevalues get -1
                        // here and are skipped. "HK-img" gives 11 and the hongkong flag, and that
                        // 11 is passed on as the stored flag index.
                        valueIndex = listValue.indexOf(CountryCodeImd.getString(i));
                        if (valueIndex < 0) {
                            continue;
                        }



                        int subscription_value = preferences.getInt("subscription",0);

                        String premiumvalue = isPremium.getString(i);
                        // Subscription values 1, 2 and 3 set the premium flag to 0 for every
                        // server.
                        if(subscription_value == 1 || subscription_value == 2 || subscription_value == 3)
                        {
                            premiumvalue = "0";
                        }

                        // Inactive and premium values are parsed as ints, so a non-numeric entry
                        // throws NumberFormatException, which the catch below logs.
                        TempModel model = new TempModel(Countries.getString(i), States.getString(i), CountryCode.getString(i)
                                ,Ip.getString(i),password.getString(i),username.getString(i),
                                countrycodeimage[valueIndex],
                                Integer.parseInt(Inactive.getString(i)),valueIndex,Integer.parseInt(premiumvalue));

                        modelArrayListleft.add(model);

                        // The adapter is given the same growing list after each added server, so
                        // it shows whatever was built before any failure.
                        mAdapterLeft.update(modelArrayListleft);
                    }
                    System.out.println(mAdapterLeft);

                } catch (Exception e) {
                    // A missing child makes getValue return null, so toString throws. That and any
                    // parse error stop the rebuild and leave the entries built so far.
                    Log.e(TAG, "onDataChange: ",e );
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    public void inAppReview()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // nextInt(1, 6) returns a value from 1 to 5, so the review flow is requested on about
            // one call in five. Play still decides whether the dialog appears.
            int showrate = ThreadLocalRandom.current().nextInt(1, 6);

            if(showrate == 3)
            {
                ReviewManager manager = ReviewManagerFactory.create(HomeActivity.this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();

                        Task<Void> flow = manager.launchReviewFlow(HomeActivity.this, reviewInfo);
                        flow.addOnCompleteListener(task2 -> {
                        });
                    }
                });

            }

        }
    }

    /**
     * Saves the server under the keys that set_last_server reads back. apply writes to disk
     * asynchronously, but reads of the same preferences see the new values at once.
     */
    public void shared_server_value(String countryname, String username, String password,String gateway,String countrycode,String state,int countrycodeImg)
    {
        editor.putString("servername",countryname);
        editor.putString("username",username);
        editor.putString("password",password);
        editor.putString("gateway",gateway);
        editor.putString("Countrycode",countrycode);
        editor.putString("state",state);
        editor.putInt("CountryCodeImg",countrycodeImg);
        editor.apply();
    }

    /**
     * Layout click handler that hides the sheet. With peek height 0, the collapsed sheet is fully
     * off screen.
     */
    public void close(View view)
    {
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void stateChanged() {
        // Called by the service while this activity is registered, which is from onStart, or
        // onServiceConnected, until onStop.
        updateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mVisible is set before mService is checked, so a binding that completes later still
        // registers. When already bound, updateView catches up on any state change missed while
        // stopped.
        mVisible = true;
        if (mService != null) {
            mService.registerListener(this);
            updateView();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering stops callbacks to a hidden screen, and clearing mVisible keeps a late
        // onServiceConnected from registering.
        mVisible = false;
        if (mService != null) {
            mService.unregisterListener(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate and closes the data source opened there.
        unbindService(mServiceConnection);
        mDataSource.close();
    }

    @Override
    public void onBackPressed() {

        // The first press collapses the sheet and shows a warning; a second press within 1000 ms
        // exits. back_pressed is updated on every press. Presses at t=5000 and t=5800 exit because
        // 5000+1000 > 5800, while presses at t=5000 and t=6200 only warn again.
        if (back_pressed + 1000 > System.currentTimeMillis())
            super.onBackPressed();
        else {
            mBottomSheetBehavior.setPeekHeight(0);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Toast.makeText(getBaseContext(), "Press once again to exit!",
                    Toast.LENGTH_SHORT).show();
        }
        back_pressed = System.currentTimeMillis();
    }

    public void privacypolicy()
    {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this,
                "https://vpn-policy.example/privacy-policy.html",
                "https://vpn-policy.example/privacy-policy.html");

        // Declining calls finish and closes this screen. Accepting only logs.
        dialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onAccept(boolean isFirstTime) {
                //Yes button clicked
                Log.e("MainActivity", "Policies accepted");
            }

            @Override
            public void onCancel() {
                //Cancel button clicked
                Log.e("MainActivity", "Policies not accepted");
                finish();
            }
        });

        dialog.addPoliceLine("This application requires internet access and must collect the following information: Installed applications and history of installed applications, ip address, unique installation id, token to send notifications, version of the application, time zone and information about the language of the device.");
        dialog.addPoliceLine("All details about the use of data are available in our Privacy Policies, as well as all Terms of Service links below.");
        dialog.setTitleTextColor(Color.parseColor("#222222"));
        dialog.setAcceptButtonColor(ContextCompat.getColor(this, R.color.colorAccent));

        dialog.setTitle("Terms of Service");
        dialog.setTermsOfServiceSubtitle("If you click on {accept}, you acknowledge that it makes the content present and all the content of our {terms}Terms of Service{/terms} and implies that you have read our {privacy}Privacy Policy{/privacy}.");
        dialog.show();

    }

}
