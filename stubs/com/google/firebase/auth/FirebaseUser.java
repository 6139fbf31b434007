package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseUser (Firebase Auth is not served here): the id and the
 * display name of a user signed in through the stand-in.
 */
public class FirebaseUser {

    private final String mUid;
    private final String mDisplayName;

    FirebaseUser(String uid, String displayName) {
        mUid = uid;
        mDisplayName = displayName;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
