/* Stand-in for the strongSwan VPN client's VpnStateService: no device VPN, only the connection state
 * that a profile's start and a disconnect set, told to the listeners on the main thread. */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.strongswan.android.data.VpnProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Fakes the connection state: connect() ignores its profile and reaches CONNECTED after a fixed
 * 1000 ms, unlike the strongSwan client, where the state follows the IKE daemon. disconnect()
 * drops pending posts, so a late CONNECTED cannot override DISABLED.
 */
public class VpnStateService extends Service {

    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> mListeners = new ArrayList<>();
    private State mState = State.DISABLED;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    public void connect(VpnProfile profile) {
        setState(State.CONNECTING, 0);
        setState(State.CONNECTED, 1000);
    }

    public void disconnect() {
        mHandler.removeCallbacksAndMessages(null);
        setState(State.DISABLED, 0);
    }

    private void setState(final State state, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = state;
                for (VpnStateListener listener : new ArrayList<>(mListeners)) {
                    listener.stateChanged();
                }
            }
        }, delay);
    }
}
