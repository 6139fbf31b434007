package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * Stand-in for FirebaseUI Auth's AuthUI (FirebaseUI Auth needs Firebase Auth, which is not served
 * here). The sign-in intent opens StandInSignInActivity instead of a provider's sign-in; the
 * providers and the logo are accepted and not used.
 */
public class AuthUI {

    private static AuthUI sInstance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (sInstance == null) {
            sInstance = new AuthUI();
        }
        return sInstance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Signs out at once; the task is already complete.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public static class IdpConfig {

        private IdpConfig() {
        }

        public static class GoogleBuilder {

            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        /** FirebaseAuthUIActivityResultContract adds the class. */
        public Intent build() {
            return new Intent();
        }
    }
}
