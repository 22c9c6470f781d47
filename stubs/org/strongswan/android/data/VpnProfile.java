/* Stand-in for the strongSwan VPN client's VpnProfile: the settings of one VPN connection. */
package org.strongswan.android.data;

import java.util.UUID;

/**
 * Holds one connection's settings as plain fields with getters and setters and no checks; a new
 * profile has id -1, a random UUID and app selection disabled.
 */
public class VpnProfile {

    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE, SELECTED_APPS_EXCLUDE, SELECTED_APPS_ONLY
    }

    private long mId = -1;
    private UUID mUUID = UUID.randomUUID();
    private String mName, mGateway, mUsername, mPassword;
    private VpnType mVpnType;
    private int mFlags, mSplitTunneling;
    private SelectedAppsHandling mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID uuid) {
        mUUID = uuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public VpnType getVpnType() {
        return mVpnType;
    }

    public void setVpnType(VpnType type) {
        mVpnType = type;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    public int getSplitTunneling() {
        return mSplitTunneling;
    }

    public void setSplitTunneling(int splitTunneling) {
        mSplitTunneling = splitTunneling;
    }

    public SelectedAppsHandling getSelectedAppsHandling() {
        return mSelectedAppsHandling;
    }

    public void setSelectedAppsHandling(SelectedAppsHandling handling) {
        mSelectedAppsHandling = handling;
    }
}
