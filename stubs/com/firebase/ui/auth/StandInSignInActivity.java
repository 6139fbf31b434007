package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The sign-in screen of the FirebaseUI Auth stand-in (no sign-in service is reached here). OK
 * signs in a local user and finishes with RESULT_OK; back finishes with RESULT_CANCELED, the
 * default result.
 */
public class StandInSignInActivity extends Activity {

    static final String LOCAL_USER_ID = "stand-in-local-user";
    static final String LOCAL_USER_NAME = "Lokalni igrač";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        message.setText("Zamena za prijavu: nijedan servis za prijavu se ne poziva. "
                + "OK prijavljuje lokalnog igrača „" + LOCAL_USER_NAME + "“.");
        message.setGravity(Gravity.CENTER);

        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> {
            FirebaseAuth.getInstance().signInStandInUser(LOCAL_USER_ID, LOCAL_USER_NAME);
            setResult(RESULT_OK);
            finish();
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(message);
        layout.addView(okButton);
        setContentView(layout);
    }
}
