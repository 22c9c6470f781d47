/* Stand-in for Firebase Realtime Database: the tree is read from the JSON file that the system
 * property "firebase.database.file" names, instead of from a Firebase server. */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }
}
