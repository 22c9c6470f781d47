/*
 * Runs as a smoke run rather than a check: it has no assertions and fails only if something
 * throws. The VPN state service is created and its binder registered before the activity starts,
 * so HomeActivity's bindService receives that instance. Posted main-looper work is then drained
 * before the screen's values are printed.
 */
package com.dratelio.hero_vpn_pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.logic.VpnStateService;

/** Starts the app as Android would, with the sample server list, and prints what the home screen shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The path is relative, so the run must start in a directory that holds it. Otherwise the
        // stubbed database read throws and its listener gets onCancelled instead of data.
        System.setProperty("firebase.database.file", "stubs/com/google/firebase/database/serverinfo.json");
        Intent intent = new Intent(app, VpnStateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
                Robolectric.setupService(VpnStateService.class).onBind(intent));
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // Until the looper is idled, callbacks posted during startup, such as the stubbed database
        // listener, have not run.
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog gives null when no dialog was created, and this line would then throw.
        System.out.println("Terms:       " + (ShadowDialog.getLatestDialog().isShowing() ? "shown" : "accepted"));
        System.out.println("Status:      " + text(activity, R.id.txtConnectionStatus));
        System.out.println("Country:     " + text(activity, R.id.txtSelectedCountry));
        System.out.println("City:        " + text(activity, R.id.txtSelectedCity));
        System.out.println("On demand:   " + ((SwitchButton) activity.findViewById(R.id.connect_on_demand)).isChecked());
        System.out.println("Night mode:  " + ((SwitchButton) activity.findViewById(R.id.day_night)).isChecked());
        // getTextOfLatestToast gives null if no toast was shown, which prints as "null".
        System.out.println("Last toast:  " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Throws ClassCastException if the id names a view that isn't a TextView, and
     * NullPointerException if no view has that id.
     */
    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
