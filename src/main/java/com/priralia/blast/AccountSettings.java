/*
 * Lets the signed-in patron view their account identity and change their email, password and
 * anonymity through the web API. onCreate builds everything once through initializeViews. Labels
 * are filled from LoginPreferences, the email and password dialogs are each created a single time
 * and reused on every tap, and PrivacySwitch loads and toggles the anonymity setting. Each change
 * is an asynchronous Retrofit call whose callback shows a Toast and then updates or re-enables its
 * controls. The email Confirm button and the privacy switch stay disabled while their own request
 * is pending.
 */
package com.priralia.blast;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.helper.EmailValidator;
import com.priralia.blast.models.res.Privacy;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        // Runs after setContentView because every view lookup below, including the field
        // initializers of PrivacySwitch, searches the layout that was just set.
        initializeViews();
    }

    private void initializeViews() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first; otherwise getSupportActionBar can return null and
        // these calls would throw.
        getSupportActionBar().setTitle("Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView organisationId = findViewById(R.id.activityAccSet_textViewOrgId);
        TextView patronId = findViewById(R.id.activityAccSet_textViewPtrnId);
        TextView name = findViewById(R.id.activityAccSet_textViewName);

        organisationId.setText(LoginPreferences.getOrgId());
        patronId.setText(LoginPreferences.getPtrnId());
        // Joins first and last name with one space, so first name X and last name Y give "X Y"; a
        // null part is formatted as the text "null".
        name.setText(String.format("%s %s", LoginPreferences.getPtrnFirstname(), LoginPreferences.getPtrnLastname()));

        TextView email = findViewById(R.id.activityAccSet_textViewEmail);
        TextView password = findViewById(R.id.activityAccSet_textViewPassword);

        // Both dialogs are built once here and the same instances are shown on each tap, so their
        // dismiss listeners are what return them to a clean state between uses.
        AlertDialog emailDialog = initializeEmailAlert();
        AlertDialog passwordDialog = new PasswordAlertDialog(this).create();

        // Constructed only for its side effects: the instance is not kept, but its constructor
        // starts the anonymity fetch and attaches the row's click listener, which keeps a
        // reference to it.
        new PrivacySwitch();

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDialog.show();
            }
        });

        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.show();
            }
        });
    }

    /**
     * Builds the change-email dialog from its own layout and wires live validation, the keyboard
     * Done action and the two buttons. Confirm starts disabled, and only text that EmailValidator
     * accepts enables it.
     */
    private AlertDialog initializeEmailAlert() {
        final AlertDialog.Builder emailAlert = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View childView = inflater.inflate(R.layout.alertdialog_email_reset, null);

        //Finding views in the child view
        TextView currentEmail = childView.findViewById(R.id.alertEmail_textViewCurrentEmail);
        final AppCompatEditText newEmail = childView.findViewById(R.id.alertEmail_editText);
        final Button confirm = childView.findViewById(R.id.alertEmail_buttonConfirm);
        final Button cancel = childView.findViewById(R.id.alertEmail_buttonCancel);
        confirm.setEnabled(false);
        // The stored address is read once at build time; because the dialog is reused rather than
        // rebuilt, initiateEmailReset refreshes this label after a successful change.
        currentEmail.setText(LoginPreferences.getPtrnEmail());

        //Text Change Listener
        newEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Re-validates the whole text on each keystroke so Confirm always matches whether the
        // current entry is a valid address; clearing the field on dismiss also passes through
        // here.
        newEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (EmailValidator.validate(s.toString())) {
                    confirm.setEnabled(true);
                } else {
                    confirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning false after starting a reset lets the TextView's own Done handling
                // run. Returning true for an invalid address consumes the action so the user can
                // correct the entry.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (EmailValidator.validate(newEmail.getText().toString()))
                        initiateEmailReset(newEmail, confirm, currentEmail);
                    else {
                        Toast.makeText(AccountSettings.this, "Invalid Email", Toast.LENGTH_SHORT).show();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        emailAlert.setView(childView);
        // Clears the typed address however the dialog closes, whether by Cancel or by back, so a
        // reopened dialog starts empty.
        emailAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                newEmail.setText(null);
            }
        });

        //Building the dialog
        final AlertDialog dialog = emailAlert.create();

        //Listeners
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Validates again even though Confirm is only enabled for valid text, so the button and
        // the Done key apply the same check before any request.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmailValidator.validate(newEmail.getText().toString()))
                    initiateEmailReset(newEmail, confirm, currentEmail);
                else
                    Toast.makeText(AccountSettings.this, "Invalid Email", Toast.LENGTH_SHORT).show();
            }
        });

        return dialog;
    }

    /**
     * Sends the new address for the current organisation and patron. Confirm is disabled first so
     * a second tap cannot queue a duplicate request, and it is re-enabled only on a non-success
     * code or a network failure. On success the address is saved to LoginPreferences before the
     * label reads it back, and clearing the field leaves the button state to the text watcher.
     */
    private void initiateEmailReset(AppCompatEditText theEditText, final Button confirm, final TextView emailHolder) {
        confirm.setEnabled(false);
        Api.client.emailReset(LoginPreferences.getOrgId(), LoginPreferences.getPtrnId(), theEditText.getText().toString()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only the exact success code counts; any other status is reported as the address
                // being unavailable.
                if (response.code() == ResponseCode.SUCCESS) {
                    Toast.makeText(AccountSettings.this, "Email changed", Toast.LENGTH_SHORT).show();
                    LoginPreferences.setEmail(theEditText.getText().toString());
                    emailHolder.setText(LoginPreferences.getPtrnEmail());
                    theEditText.setText(null);
                } else {
                    Toast.makeText(AccountSettings.this, "Email unavailable", Toast.LENGTH_SHORT).show();
                    confirm.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toast.makeText(AccountSettings.this, "Connection Error", Toast.LENGTH_SHORT).show();
                confirm.setEnabled(true);
            }
        });
    }

    /**
     * Dialog builder that owns the change-password views. The constructor wires everything, and
     * create must be called before the dialog is used, because it stores the built AlertDialog in
     * dialog, which Cancel and a successful reset dismiss.
     */
    private class PasswordAlertDialog extends AlertDialog.Builder {

        private AlertDialog dialog;
        private AppCompatEditText editTextCurrent;
        private AppCompatEditText editTextNew;
        private AppCompatEditText editTextConfirm;
        private Button buttonCancel;
        private Button buttonConfirm;
        private TextView textViewMatchStatus;

        private PasswordAlertDialog(final Context context) {
            super(context);

            //Inflating view to the dialog
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.alertdialog_password_reset, null);
            setView(view);

            // This listener reads view fields that are assigned further down; that works because
            // it only runs on a later dismiss. The reset makes each reopening start blank, with
            // Confirm off and the cursor in the current-password field.
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    editTextCurrent.setText("");
                    editTextNew.setText("");
                    editTextConfirm.setText("");
                    buttonConfirm.setEnabled(false);
                    textViewMatchStatus.setText("");

                    editTextCurrent.requestFocus();
                }
            });

            editTextCurrent = view.findViewById(R.id.alertPassword_editTextCurrent);
            editTextNew = view.findViewById(R.id.alertPassword_editTextNew);
            editTextConfirm = view.findViewById(R.id.alertPassword_editTextConfirmNew);
            buttonCancel = view.findViewById(R.id.alertPassword_buttonCancel);
            buttonConfirm = view.findViewById(R.id.alertPassword_buttonConfirm);
            textViewMatchStatus = view.findViewById(R.id.alertPassword_textViewMatchStatus);

            buttonConfirm.setEnabled(false);

            // One watcher serves all three fields. isEmpty runs first and enables Confirm when
            // every field has text, then verifyPasswords may disable it again on a mismatch, so
            // Confirm is enabled only when both conditions hold. Example: current "a", new "b",
            // confirm "b" enables Confirm; changing confirm to "c" disables it and shows the
            // mismatch status.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!isEmpty())
                        verifyPasswords();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            editTextCurrent.addTextChangedListener(watcher);
            editTextNew.addTextChangedListener(watcher);
            editTextConfirm.addTextChangedListener(watcher);

            // Done on the last field repeats the button's checks and shows a Toast for each
            // failure. Returning true keeps the action consumed for correction, and false after
            // starting the reset lets the default Done handling proceed.
            editTextConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (!isEmpty()) {
                            if (!verifyPasswords()) {
                                Toast.makeText(context, "Passwords do not match", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            else {
                                initiatePasswordReset();
                                return false;
                            }
                        }
                        else {
                            Toast.makeText(context, "Password fields cannot be empty", Toast.LENGTH_SHORT).show();
                            return true;
                        }

                    }
                    else
                        return false;
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initiatePasswordReset();
                }
            });

        }

        /**
         * Keeps the built dialog so listeners created in the constructor can dismiss it;
         * initializeViews calls this once, and any further call would replace the stored reference
         * with a new dialog.
         */
        @Override
        public AlertDialog create() {
            dialog = super.create();
            return dialog;
        }

        /**
         * Compares only the new and confirmation fields; the current password is not checked here
         * and is left to the server. It sets the status colour, the status text and the Confirm
         * state, and returns whether the two fields match.
         */
        private boolean verifyPasswords() {
            String newPassword = editTextNew.getText().toString();
            String confirm = editTextConfirm.getText().toString();

            if (newPassword.equals(confirm)) {
                textViewMatchStatus.setTextColor(getResources().getColor(R.color.colorAvailable));
                textViewMatchStatus.setText("Passwords match");
                buttonConfirm.setEnabled(true);
                return true;
            }
            else {
                buttonConfirm.setEnabled(false);
                textViewMatchStatus.setTextColor(getResources().getColor(R.color.colorNotAvailable));
                textViewMatchStatus.setText("Passwords do not match");
                return false;
            }
        }

        /**
         * Also sets the Confirm button: disabled if any of the three fields has zero length,
         * enabled otherwise. Callers that also need the match rule must call verifyPasswords after
         * it.
         */
        private boolean isEmpty() {
            int current = editTextCurrent.length();
            int newP = editTextNew.length();
            int confirm = editTextConfirm.length();

            if (current == 0 || newP == 0 || confirm == 0) {
                buttonConfirm.setEnabled(false);
                return true;
            }
            buttonConfirm.setEnabled(true);
            return false;
        }

        /**
         * Re-checks for empty fields, then sends the old, new and confirmation passwords. Each
         * expected failure status gets its own Toast, and the dialog stays open with the entered
         * text. Only success dismisses it, and the dismiss listener then clears every field.
         */
        private void initiatePasswordReset() {
            if (isEmpty())
                Toast.makeText(AccountSettings.this, "Password fields cannot be empty", Toast.LENGTH_SHORT).show();
            else {
                String oldP = editTextCurrent.getText().toString();
                String newP = editTextNew.getText().toString();
                String confirmP = editTextConfirm.getText().toString();

                Api.client.passwordReset(LoginPreferences.getOrgId(), LoginPreferences.getPtrnId(),
                        oldP, newP, confirmP).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.code() == ResponseCode.SUCCESS) {
                                    Toast.makeText(AccountSettings.this, "Password reset successful", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                                else if (response.code() == ResponseCode.BAD_REQUEST)
                                    Toast.makeText(AccountSettings.this, "Passwords do not match", Toast.LENGTH_SHORT).show();
                                else if (response.code() == ResponseCode.UNAUTHORIZED)
                                    Toast.makeText(AccountSettings.this, "Password incorrect", Toast.LENGTH_SHORT).show();
                                else if (response.code() == HttpURLConnection.HTTP_CONFLICT)
                                    Toast.makeText(AccountSettings.this, "Old and new password cannot be same", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(AccountSettings.this, "Error resetting password", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Toast.makeText(AccountSettings.this, "Connection error", Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        }
    }

    /**
     * Binds the anonymity row. The field initializers run at construction, so an instance must be
     * created after setContentView. The switch is shown checked when the patron is not anonymous.
     */
    private class PrivacySwitch {
        LinearLayout parentLayout = findViewById(R.id.activityAccSet_linearLayoutAnonymous);
        Switch theSwitch = findViewById(R.id.activityAccSet_switchAnonymous);
        ProgressBar progressBar = findViewById(R.id.activityAccSet_progressPrivacy);

        private PrivacySwitch() {
            // Starts disabled with the spinner visible, so no toggle can be sent before the server
            // state is known.
            setSwitchEnabled(false);
            getAnonymous();

            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the switch is disabled its state is unknown or a toggle is pending.
                    if (theSwitch.isEnabled()) setAnonymous();
                }
            });
        }

        private void setSwitchEnabled (boolean enabled) {
            theSwitch.setEnabled(enabled);
            // The spinner is visible exactly when the switch is disabled.
            progressBar.setVisibility((enabled) ? View.GONE : View.VISIBLE);
        }

        /**
         * A null body or a network failure only shows a Toast; the switch then stays disabled with
         * the spinner visible, and the row ignores clicks.
         */
        private void getAnonymous() {
            Api.client.getAnonymous().enqueue(new Callback<Privacy>() {
                @Override
                public void onResponse(Call<Privacy> call, Response<Privacy> response) {
                    // Error responses carry no body
                    if (response.body() == null) {
                        Toast.makeText(AccountSettings.this, "Connection error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Inverted because checked means not anonymous: isPtrnAnonymous true leaves
                    // the switch unchecked.
                    theSwitch.setChecked(!response.body().isPtrnAnonymous());
                    setSwitchEnabled(true);
                }

                @Override
                public void onFailure(Call<Privacy> call, Throwable t) {
                    Toast.makeText(AccountSettings.this, "Connection error", Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * The current checked state is sent as the new value, which flips anonymity because
         * checked means not anonymous. For example, checked (not anonymous) sends true, and the
         * switch then flips to unchecked. The flip happens only on a 200; an error code keeps the
         * switch as it was.
         */
        private void setAnonymous() {
            setSwitchEnabled(false);
            Api.client.setAnonymous(theSwitch.isChecked()).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.code() == ResponseCode.SUCCESS) {
                        theSwitch.setChecked(!theSwitch.isChecked());
                    } else {
                        Toast.makeText(AccountSettings.this, "Error changing privacy setting", Toast.LENGTH_SHORT).show();
                    }
                    // Re-enabled after success and after an error code, so another toggle can be
                    // attempted either way.
                    setSwitchEnabled(true);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    setSwitchEnabled(true);
                    Toast.makeText(AccountSettings.this, "Connection error", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
