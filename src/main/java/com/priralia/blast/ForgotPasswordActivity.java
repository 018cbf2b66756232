/*
 * Starts the password reset on its first step and swaps in the second step once goToNextFragment
 * receives the organisation ID and email. Both steps use the one container, so only one is ever on
 * screen.
 */
package com.priralia.blast;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.priralia.blast.fragments.ForgotPasswordFragment1;
import com.priralia.blast.fragments.ForgotPasswordFragment2;

/**
 * Hosts the two reset steps: the code request, then the code and the new password.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Forgot Password");

        // This runs only on a fresh start. After recreation the fragment manager restores
        // whichever step was showing, and replacing it here would send the user back to step one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.actForgotPassword_container, new ForgotPasswordFragment1()).commit();
        }
    }

    public void goToNextFragment(String orgId, String email) {
        ForgotPasswordFragment2 fragment = new ForgotPasswordFragment2();
        // The ID and email are handed over before the transaction is committed, so the second step
        // already holds them when it is attached.
        fragment.setOrgIdAndEmail(orgId, email);
        // The transaction uses replace without a back stack, so the back key leaves the activity
        // instead of returning to step one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.actForgotPassword_container, fragment).commit();
    }
}
