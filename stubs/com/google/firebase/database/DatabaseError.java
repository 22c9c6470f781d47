/* Stand-in for Firebase Realtime Database: a read that failed. */
package com.google.firebase.database;

public class DatabaseError {
}
