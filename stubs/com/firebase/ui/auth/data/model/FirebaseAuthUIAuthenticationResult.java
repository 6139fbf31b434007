package com.firebase.ui.auth.data.model;

/**
 * Stand-in for FirebaseUI Auth's FirebaseAuthUIAuthenticationResult (FirebaseUI Auth needs Firebase
 * Auth, which is not served here): the result code the sign-in screen finished with.
 */
public class FirebaseAuthUIAuthenticationResult {

    private final Integer mResultCode;

    public FirebaseAuthUIAuthenticationResult(Integer resultCode) {
        mResultCode = resultCode;
    }

    public Integer getResultCode() {
        return mResultCode;
    }
}
