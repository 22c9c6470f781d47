/* Stand-in for the strongSwan VPN client's VpnProfileControlActivity: starts a stored profile on the
 * VpnStateService stand-in, then finishes. */
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import java.util.UUID;

/**
 * Loads the profile whose UUID the intent carries, binds the state service only to call connect(),
 * then finishes. Unlike the strongSwan client, it never asks for VPN permission through
 * VpnService.prepare.
 */
public class VpnProfileControlActivity extends Activity {

    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra(EXTRA_VPN_PROFILE_ID);
        if (START_PROFILE.equals(getIntent().getAction()) && id != null) {
            VpnProfileDataSource dataSource = new VpnProfileDataSource(this).open();
            final VpnProfile profile = dataSource.getVpnProfile(UUID.fromString(id));
            dataSource.close();
            if (profile != null) {
                final Context app = getApplicationContext();
                app.bindService(new Intent(app, VpnStateService.class), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        ((VpnStateService.LocalBinder) service).getService().connect(profile);
                        app.unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
            }
        }
        finish();
    }
}
