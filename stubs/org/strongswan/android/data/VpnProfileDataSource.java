/* Stand-in for the strongSwan VPN client's VpnProfileDataSource: VPN profiles kept in SQLite. */
package org.strongswan.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

/**
 * Stores VPN profiles in one SQLite table; values() maps a profile to columns on write and query()
 * maps columns back on read. open() must run before any other call, and query() reads only the
 * first matching row.
 */
public class VpnProfileDataSource {

    private static final String TABLE = "vpnprofile";
    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    public VpnProfileDataSource(Context context) {
        mHelper = new SQLiteOpenHelper(context, "strongswan.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE,"
                        + " name TEXT, gateway TEXT, username TEXT, password TEXT, vpn_type TEXT, flags INTEGER,"
                        + " split_tunneling INTEGER, selected_apps INTEGER)");
            }

            // This does nothing, unlike the strongSwan client, which migrates older schemas here.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public VpnProfileDataSource open() {
        mDatabase = mHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mHelper.close();
    }

    public VpnProfile insertProfile(VpnProfile profile) {
        long id = mDatabase.insert(TABLE, null, values(profile));
        if (id == -1) {
            return null;
        }
        profile.setId(id);
        return profile;
    }

    public boolean updateVpnProfile(VpnProfile profile) {
        return mDatabase.update(TABLE, values(profile), "_id = ?", new String[]{String.valueOf(profile.getId())}) > 0;
    }

    public VpnProfile getVpnProfile(long id) {
        return query("_id = ?", String.valueOf(id));
    }

    public VpnProfile getVpnProfile(UUID uuid) {
        return query("uuid = ?", uuid.toString());
    }

    private VpnProfile query(String selection, String arg) {
        try (Cursor cursor = mDatabase.query(TABLE, null, selection, new String[]{arg}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            VpnProfile profile = new VpnProfile();
            profile.setId(cursor.getLong(0));
            profile.setUUID(UUID.fromString(cursor.getString(1)));
            profile.setName(cursor.getString(2));
            profile.setGateway(cursor.getString(3));
            profile.setUsername(cursor.getString(4));
            profile.setPassword(cursor.getString(5));
            profile.setVpnType(cursor.isNull(6) ? null : VpnType.valueOf(cursor.getString(6)));
            profile.setFlags(cursor.getInt(7));
            profile.setSplitTunneling(cursor.getInt(8));
            profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.values()[cursor.getInt(9)]);
            return profile;
        }
    }

    private static ContentValues values(VpnProfile profile) {
        ContentValues values = new ContentValues();
        values.put("uuid", profile.getUUID().toString());
        values.put("name", profile.getName());
        values.put("gateway", profile.getGateway());
        values.put("username", profile.getUsername());
        values.put("password", profile.getPassword());
        values.put("vpn_type", profile.getVpnType() == null ? null : profile.getVpnType().name());
        values.put("flags", profile.getFlags());
        values.put("split_tunneling", profile.getSplitTunneling());
        values.put("selected_apps", profile.getSelectedAppsHandling().ordinal());
        return values;
    }
}
