package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;

/**
 * Stand-in for FirebaseUI Auth's FirebaseAuthUIActivityResultContract (FirebaseUI Auth needs
 * Firebase Auth, which is not served here). The intent from AuthUI's builder has no package (the
 * builder has no Context), so the launch points it at this application's StandInSignInActivity.
 */
public class FirebaseAuthUIActivityResultContract
        extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {

    @Override
    public Intent createIntent(Context context, Intent input) {
        return new Intent(input).setClass(context, StandInSignInActivity.class);
    }

    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        // The intent is ignored here, whereas FirebaseUI also reads the sign-in response from it.
        return new FirebaseAuthUIAuthenticationResult(resultCode);
    }
}
