package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseAuth (Firebase Auth is not served here): holds the user
 * signed in in this process, or null. No sign-in service is reached: the FirebaseUI stand-in's
 * sign-in screen, or a test playing another player, signs a user in with signInStandInUser.
 */
public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    private volatile FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Used by AuthUI.signOut of the FirebaseUI stand-in.
     */
    public void signOut() {
        mCurrentUser = null;
    }

    /**
     * The stand-in's own call (the real FirebaseAuth has none like it): makes the given user the
     * signed-in user of this process.
     */
    public void signInStandInUser(String uid, String displayName) {
        mCurrentUser = new FirebaseUser(uid, displayName);
    }
}
