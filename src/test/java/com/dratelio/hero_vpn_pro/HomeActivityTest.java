/*
 * Robolectric tests that drive the home screen through its views. Each test writes a three-server
 * JSON file for the stubbed database, binds a real VpnStateService, starts HomeActivity, then
 * clicks and checks text, preferences, the stored strongSwan profile and the service state. Every
 * activity made by start() is kept in controllers so tearDown can pause, stop and destroy it.
 * Night mode is reset there because it is process-wide. Main-looper time moves only through
 * idle(), so work the activity posts runs only when a test idles.
 */
package com.dratelio.hero_vpn_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private VpnStateService service;
    /**
     * tearDown walks this list. A test that destroys an activity itself removes it first, as the
     * first test does, so it is not destroyed twice.
     */
    private final List<ActivityController<HomeActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        File data = folder.newFile("servers.json");
        // Each key holds one array with an entry per server, matched by index. Server 0 is
        // therefore France, Paris, fr.vpn.test, u1/p1 with isPremium 1, as the picking test
        // confirms.
        Files.write(data.toPath(), ("{\"serverinfo\":{\"CountryCode\":[\"FR\",\"KR\",\"IN\"],"
                + "\"CountryCodeImd\":[\"FR-img\",\"KR-img\",\"IN-img\"],\"Ip\":[\"fr.vpn.test\",\"kr.vpn.test\",\"in.vpn.test\"],"
                + "\"States\":[\"Paris\",\"Seoul\",\"New Delhi\"],\"countries\":[\"France\",\"South Korea\",\"India\"],"
                + "\"inactive\":[0,0,1],\"isPremium\":[1,0,0],\"password\":[\"p1\",\"p2\",\"p3\"],"
                + "\"username\":[\"u1\",\"u2\",\"u3\"]}}").getBytes("UTF-8"));
        // The stubbed database reads the file named by this property only when its posted listener
        // runs, so each test's own file is the one seen.
        System.setProperty("firebase.database.file", data.getPath());
        service = Robolectric.setupService(VpnStateService.class);
        // Registering the binder makes the activity's bindService connect to this exact service
        // instance, which tests then query with getState() and disconnect().
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
                service.onBind(new Intent(app, VpnStateService.class)));
    }

    @After
    public void tearDown() {
        for (ActivityController<HomeActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // AppCompat's default night mode is static, so the day/night switch test would otherwise
        // leave MODE_NIGHT_YES set for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private HomeActivity start() {
        // setup() runs create, start, postCreate, resume and visible. idle(0) then runs the work
        // already posted without moving the clock.
        controllers.add(Robolectric.buildActivity(HomeActivity.class).setup());
        idle(0);
        return controllers.get(controllers.size() - 1).get();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due by then. With 0
        // it runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int sheetState(HomeActivity activity) {
        return BottomSheetBehavior.from(activity.findViewById(R.id.main_bottomsheet)).getState();
    }

    private static RecyclerView openServers(HomeActivity activity) {
        // Clicking layoutBottom opens the server sheet. The list is looked up only after the
        // posted work has run.
        activity.findViewById(R.id.layoutBottom).performClick();
        idle(0);
        return activity.findViewById(R.id.btm_recyclerview_left);
    }

    private static void pick(HomeActivity activity, int row) {
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, so row must
        // be 0, 1 or 2 here.
        openServers(activity).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Advances one second so any delayed work the pick schedules has run before the test
        // asserts.
        idle(1000);
    }

    private static VpnProfile profile1() {
        // Reads profile id 1 straight from strongSwan's profile store, where the app is expected
        // to keep its single profile.
        return new VpnProfileDataSource(RuntimeEnvironment.getApplication()).open().getVpnProfile(1);
    }

    private void runStartedProfile() {
        // Consumes a recorded start intent, or gives null if none is left.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("org.strongswan.android.action.START_PROFILE", started.getAction());
        assertEquals(profile1().getUUID().toString(), started.getStringExtra("org.strongswan.android.VPN_PROFILE_ID"));
        // Robolectric only records started activities, so the control activity is created by hand
        // to carry out the start request.
        Robolectric.buildActivity(VpnProfileControlActivity.class, started).create();
    }

    @Test
    public void startShowsTermsSavedServerAndSwitches() {
        HomeActivity first = start();
        // Each test starts with empty preferences, so the terms are not yet accepted and the
        // dialog is up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No server select", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchButton) first.findViewById(R.id.connect_on_demand)).isChecked());
        // Destroyed here and removed from the list so tearDown doesn't repeat it. Destroying must
        // unbind the VPN service, which the next line counts.
        controllers.remove(0).pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // These values are expected to come back on screen. CountryCodeImg 9 should map to the
        // canada drawable, and onDemand and nightmode use 1 for on.
        prefs.edit().putString("servername", "Canada").putString("state", "Toronto").putInt("CountryCodeImg", 9)
                .putInt("onDemand", 1).putInt("nightmode", 1).commit();
        HomeActivity activity = start();
        assertEquals("Canada", text(activity, R.id.txtSelectedCountry));
        assertEquals("Toronto", text(activity, R.id.txtSelectedCity));
        assertEquals(R.drawable.canada, shadowOf(((ImageView) activity.findViewById(R.id.imgSelectedCountry)).getDrawable()).getCreatedFromResId());
        assertTrue(((SwitchButton) activity.findViewById(R.id.connect_on_demand)).isChecked());
        assertTrue(((SwitchButton) activity.findViewById(R.id.day_night)).isChecked());
    }

    @Test
    public void termsCancelFinishesAndAcceptIsRemembered() {
        HomeActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());

        // The dialog appears again because nothing was accepted yet.
        start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());

        // Clears the recorded dialogs, so the null check below proves no dialog appears once
        // acceptance is saved.
        ShadowDialog.reset();
        assertFalse(start().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void connectNeedsAChosenServerThenStartsProfile1() {
        HomeActivity activity = start();
        // Before any pick, tapping the switch only shows a toast and starts no activity.
        activity.findViewById(R.id.layoutSwitch).performClick();
        assertEquals("Choose Destination", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        pick(activity, 1);
        // Throws away the start intent the pick itself sent, so runStartedProfile checks the one
        // from the switch tap.
        shadowOf(app).getNextStartedActivity();
        activity.findViewById(R.id.layoutSwitch).performClick();
        runStartedProfile();
        // One second lets the service finish connecting.
        idle(1000);
        assertEquals(VpnStateService.State.CONNECTED, service.getState());
    }

    @Test
    public void statusFollowsTheVpnState() throws Exception {
        HomeActivity activity = start();
        ImageView ring = activity.findViewById(R.id.viewCircleOutline);
        pick(activity, 1);
        idle(0);
        assertEquals("Connect", text(activity, R.id.txtConnectionStatus));

        // Holding Choreographer frames keeps the connecting animation from finishing before it is
        // checked below.
        ShadowChoreographer.setPaused(true);
        runStartedProfile();
        idle(0);
        assertEquals("Connecting...", text(activity, R.id.txtConnectionStatus));
        // Amber ring while connecting, applied as an SRC_ATOP color filter. PorterDuffColorFilter
        // compares by color and mode.
        assertEquals(new PorterDuffColorFilter(Color.argb(255, 255, 180, 0), PorterDuff.Mode.SRC_ATOP), ring.getColorFilter());
        assertNotNull(activity.findViewById(R.id.layoutSwitch).getAnimation());

        idle(1000);
        assertEquals("Connected", text(activity, R.id.txtConnectionStatus));
        assertEquals(new PorterDuffColorFilter(Color.argb(255, 0, 222, 0), PorterDuff.Mode.SRC_ATOP), ring.getColorFilter());
        assertNull(activity.findViewById(R.id.layoutSwitch).getAnimation());
        // requestQueue is private, so reflection is used to see which requests are pending.
        Field field = HomeActivity.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        List<String> asked = new ArrayList<>();
        ((RequestQueue) field.get(activity)).cancelAll(request -> asked.add(request.getUrl()) && false);
        // Exactly one request, to the IP check URL, is expected after connecting.
        assertEquals("[https://vpn-api.example/ipcheck.php]", asked.toString());
    }

    @Test
    public void changeLocationListsServersAndSubscriptionClearsPremium() {
        HomeActivity activity = start();
        RecyclerView list = openServers(activity);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity));
        // All three servers in the file are listed.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView premium = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtPremium);
        // France has isPremium 1, so its label shows.
        assertEquals(android.view.View.VISIBLE, premium.getVisibility());
        TextView city = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtCity);
        assertEquals("New Delhi", city.getText().toString());

        // With subscription 2 saved, reopening the list is expected to rebuild it with the premium
        // labels hidden.
        prefs.edit().putInt("subscription", 2).commit();
        list = openServers(activity);
        premium = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtPremium);
        assertEquals(android.view.View.GONE, premium.getVisibility());
    }

    @Test
    public void pickingServersSavesThemAndInsertsThenUpdatesProfile1() {
        HomeActivity activity = start();
        pick(activity, 0);
        assertEquals("France", text(activity, R.id.txtSelectedCountry));
        assertEquals("Paris", text(activity, R.id.txtSelectedCity));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(activity));
        assertEquals("France", prefs.getString("servername", null));
        assertEquals(10, prefs.getInt("CountryCodeImg", 0));
        VpnProfile first = profile1();
        assertEquals("fr.vpn.test", first.getGateway());
        assertEquals("u1", first.getUsername());
        assertEquals("p1", first.getPassword());
        // With no selectedapps preference, the profile covers all apps.
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE, first.getSelectedAppsHandling());
        runStartedProfile();

        // selectedapps 2 should become SELECTED_APPS_ONLY on the next save.
        prefs.edit().putInt("selectedapps", 2).commit();
        pick(activity, 2);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(activity));
        assertEquals("New Delhi", text(activity, R.id.txtSelectedCity));
        VpnProfile second = profile1();
        // The same UUID and no profile 2 show that the second pick updates the one stored profile
        // instead of adding another.
        assertEquals(first.getUUID(), second.getUUID());
        assertEquals("in.vpn.test", second.getGateway());
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY, second.getSelectedAppsHandling());
        assertNull(new VpnProfileDataSource(app).open().getVpnProfile(2));
        // Picking alone doesn't connect. The service stays DISABLED until the started profile
        // runs.
        assertEquals(VpnStateService.State.DISABLED, service.getState());
        runStartedProfile();
    }

    @Test
    public void closeCollapsesTheSheet() {
        HomeActivity activity = start();
        openServers(activity);
        ((android.view.ViewGroup) activity.findViewById(R.id.main_bottomsheet)).getChildAt(0).performClick();
        idle(0);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(activity));
    }

    @Test
    public void switchesSaveTheirState() {
        HomeActivity activity = start();
        ((SwitchButton) activity.findViewById(R.id.connect_on_demand)).setChecked(true);
        assertEquals(1, prefs.getInt("onDemand", 0));
        ((SwitchButton) activity.findViewById(R.id.connect_on_demand)).setChecked(false);
        assertEquals(0, prefs.getInt("onDemand", 1));

        ((SwitchButton) activity.findViewById(R.id.day_night)).setChecked(true);
        // The night mode change is only checked after posted work has run.
        idle(0);
        assertEquals(1, prefs.getInt("nightmode", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void backCollapsesTheSheetThenLeaves() {
        HomeActivity activity = start();
        openServers(activity);
        // With the sheet open, the first back press collapses it and shows a toast instead of
        // leaving. The second press finishes the activity.
        activity.onBackPressed();
        idle(0);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(activity));
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewOnStatusChangesCrashesNothing() {
        HomeActivity activity = start();
        pick(activity, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Thirty connect and disconnect cycles, each given a second, check that repeated state
        // changes throw nothing and leave the status back at Connect.
        for (int i = 0; i < 30; i++) {
            Robolectric.buildActivity(VpnProfileControlActivity.class, started).create();
            idle(1000);
            service.disconnect();
            idle(0);
        }
        assertEquals("Connect", text(activity, R.id.txtConnectionStatus));
    }
}
