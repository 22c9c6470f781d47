/* Stand-in for Firebase Realtime Database: a path in the tree of the file that FirebaseDatabase names;
 * a listener that is not removed is called later on the main looper with the node's value, as Firebase does. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    private static final Set<ValueEventListener> sListeners = new HashSet<>();
    private final String[] mPath;

    DatabaseReference(String[] path) {
        mPath = path;
    }

    public DatabaseReference child(String name) {
        String[] path = Arrays.copyOf(mPath, mPath.length + 1);
        path[mPath.length] = name;
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        sListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sListeners.contains(listener)) {
                    return;
                }
                DataSnapshot snapshot;
                try {
                    String file = System.getProperty("firebase.database.file");
                    snapshot = new DataSnapshot(new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8")));
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError());
                    return;
                }
                for (String name : mPath) {
                    snapshot = snapshot.child(name);
                }
                listener.onDataChange(snapshot);
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        sListeners.remove(listener);
    }
}
