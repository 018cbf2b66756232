/*
 * Decides at launch whether a saved session can skip the login form; otherwise it collects
 * organization ID, ID or email and password and sends them to the server. onCreate initializes
 * LoginPreferences first, because the token check and the prefilled fields both read from it. If a
 * session is recorded, the loading layout stays up while the token is verified asynchronously.
 * Success stores the returned Patron and opens MainActivity, and any other outcome reveals the
 * form through shouldLoad(false). A successful login saves the credentials and patron through
 * LoginPreferences and replaces this activity with MainActivity.
 */
package com.priralia.blast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.AppData;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.models.res.Patron;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";

    AppCompatEditText editTextIdOrEmail;
    AppCompatEditText editTextOrgId;
    AppCompatEditText editTextPassword;
    CheckBox checkBoxRememberMe;
    TextView frgt_pswd;
    AppCompatButton buttonLogin;
    /**
     * shouldLoad toggles this and mainLayout as a pair, so after each call only one of them is
     * visible.
     */
    private LinearLayout loadingLayout;
    private RelativeLayout mainLayout;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run before isLoggedIn and the remembered-value getters below, since they read the
        // preferences set up here.
        LoginPreferences.initializePreferences(getApplicationContext());

        mainLayout = findViewById(R.id.actLogin_mainLayout);
        loadingLayout = findViewById(R.id.actLogin_loadingLayout);
        // The form is only revealed once the check has ended, either in the else branch or from a
        // callback.
        if (LoginPreferences.isLoggedIn()) {
            loadingLayout.setVisibility(View.VISIBLE);
            // Retrofit delivers this callback after onCreate returns, so the views and click
            // listeners wired below already exist when the form appears.
            Api.client.verifyToken(AppData.ISSUER).enqueue(new Callback<Patron>() {
                @Override
                public void onResponse(Call<Patron> call, Response<Patron> response) {
                    // Only the SUCCESS code counts as a valid token; any other status falls back
                    // to the login form with no message.
                    if (response.code() == ResponseCode.SUCCESS) {
                        // TOKEN STILL VALID
                        LoginPreferences.setPatron(response.body());
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    } else {
                        // TOKEN NOT VALID ANYMORE
                        shouldLoad(false);
                    }

                }

                @Override
                public void onFailure(Call<Patron> call, Throwable t) {
                    // FAILED TO VERIFY TOKEN
                    shouldLoad(false);
                    Toast.makeText(LoginActivity.this, "Failed to verify", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // ALREADY LOGGED OUT
            shouldLoad(false);
        }

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.login_page);

        editTextOrgId = findViewById(R.id.editTextOrgId);
        editTextIdOrEmail = findViewById(R.id.editTextIdOrEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        checkBoxRememberMe = findViewById(R.id.checkboxRememberMe);
        frgt_pswd = findViewById(R.id.textViewForgotPassword);
        buttonLogin = findViewById(R.id.buttonLogin);

        // Remembered values prefill the form, and focus goes to the first empty field. With org ID
        // and ID both filled, focus goes to the password; with only org ID filled, it goes to ID
        // or email. An empty org ID leaves focus as the layout sets it.
        editTextOrgId.setText(LoginPreferences.getRememberedOrgId());
        editTextIdOrEmail.setText(LoginPreferences.getRememberedIdorEmail());
        if (editTextOrgId.length() > 0) {
            if (editTextIdOrEmail.length() > 0) {
                editTextPassword.requestFocus();
            } else {
                editTextIdOrEmail.requestFocus();
            }
        }


        frgt_pswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

    }


    /**
     * true shows the loading layout and hides the form; false does the reverse.
     */
    private void shouldLoad(boolean value) {
        if (!value) {
            loadingLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the three fields when Login is clicked and captures them as finals, so the callback
     * saves exactly the values that were submitted even if the form is edited meanwhile. No local
     * validation is done, so empty fields are sent as empty strings.
     */
    private void login() {
        final String orgId = editTextOrgId.getText().toString();
        final String idOrEmail = editTextIdOrEmail.getText().toString();
        final String password = editTextPassword.getText().toString();

        Api.client.login(orgId, idOrEmail, password, true).enqueue(new Callback<Patron>() {
            @Override
            public void onResponse(Call<Patron> call, Response<Patron> response) {
                if (response.code() == ResponseCode.SUCCESS) {
                    // SUCCESSFUL LOGIN
                    LoginPreferences.setPreferences(orgId, idOrEmail, response.body(), checkBoxRememberMe.isChecked(), true);
                    Toast.makeText(LoginActivity.this, "Login successful", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                } else if (response.code() == ResponseCode.UNAUTHORIZED) {
                    // INVALID CREDENTIALS PROVIDED
                    Toast.makeText(LoginActivity.this, "Invalid credentials", Toast.LENGTH_SHORT).show();

                } else if (response.code() == ResponseCode.FORBIDDEN) {
                    // PATRON SUSPENDED
                    Toast.makeText(LoginActivity.this, "Account suspended. Contact admin.", Toast.LENGTH_SHORT).show();

                } else {
                    // SOME ERROR OCCURED
                    Toast.makeText(LoginActivity.this, "Error occured. Check your Organization ID.", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<Patron> call, Throwable t) {
                // Reached when no HTTP response was obtained, such as a network error; error
                // statuses go to onResponse instead.
                Toast.makeText(LoginActivity.this, "Connection error", Toast.LENGTH_SHORT).show();

            }
        });

    }

    // Splits the id into the part before the first '.' and the rest (dots dropped).
    private String[] getUserId(String userId) {
        // For "abc.12.3" the loop gives {"abc", "123"}, because every non-dot after the first dot
        // lands in index 1. Input with no dot leaves index 1 empty.
        String[] list = {"", ""};
        int i = 0;
        for (int in = 0; in < userId.length(); in++) {
            if (userId.charAt(in) != '.') {
                list[i] += String.valueOf(userId.charAt(in));
            } else i = 1;
        }
        return list;
    }
}
