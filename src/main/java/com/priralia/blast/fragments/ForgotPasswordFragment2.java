/*
 * Second step of password recovery: the user types the 6-digit code and a new password twice, and
 * the server is asked to change the password. The host supplies the org id and email through
 * setOrgIdAndEmail, and both the submit and the resend request use them. Submitting checks the
 * fields locally, disables the Done button and posts the change; success closes the whole
 * activity. The resend link asks for a new code from the same endpoint as the first step, passing
 * true, and shows nothing when it succeeds.
 */
package com.priralia.blast.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.priralia.blast.R;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.helper.ProgressButton;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment2 extends Fragment {

    private AppCompatEditText editTextDigit, editTextNewPassword, editTextCPassword;
    private TextView textViewResend;
    private ProgressButton buttonDone;
    private String orgId;
    private String email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password_2, container, false);

        init(view);

        editTextCPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done on the confirm field submits just as the button does; returning false keeps
                // the default editor handling.
                if(actionId==EditorInfo.IME_ACTION_DONE) webRequest();
                return false;
            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webRequest();
            }
        });

        textViewResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendWebRequest();
            }
        });

        return view;
    }

    private void init(View view) {
        editTextDigit = view.findViewById(R.id.fragmentForgotPassword2_editTextDigit);
        editTextNewPassword = view.findViewById(R.id.fragmentForgotPassword2_editTextPassword);
        editTextCPassword = view.findViewById(R.id.fragmentForgotPassword2_editTextCPassword);
        textViewResend = view.findViewById(R.id.fragmentForgotPassword2_textViewResend);
        buttonDone = view.findViewById(R.id.fragmentForgotPassword2_buttonDone);
    }

    /**
     * Must be called before the resend link is used, because resendWebRequest calls trim() on both
     * values and a null would throw.
     */
    public void setOrgIdAndEmail(String orgId, String email) {
        this.orgId = orgId;
        this.email = email;
    }

    private void webRequest() {
        String digit = editTextDigit.getText().toString();
        String newPassword = editTextNewPassword.getText().toString();
        String cPassword = editTextCPassword.getText().toString();

        // All three fields must hold non-whitespace text; the check uses the trimmed text, while
        // the raw values are what get sent.
        if (digit.trim().length() == 0 || newPassword.trim().length() == 0 || cPassword.trim().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.empty_values_not_allowed), Toast.LENGTH_SHORT).show();
        } else if (!newPassword.equals(cPassword)) {
            Toast.makeText(getActivity(), getString(R.string.passwords_dont_match), Toast.LENGTH_SHORT).show();
        } else {
            // Blocks repeat submissions until a callback enables the button again.
            buttonDone.setEnabled(false);
            // Argument order is org id, email, new password, then the code.
            Api.client.postForgotPasswordChange(orgId, email, newPassword, digit).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Once the fragment is detached (screen left or rotated) there is nothing
                    // left to update.
                    if (!isAdded()) return;
                    if (response.code() == ResponseCode.SUCCESS) {
                        Toast.makeText(getActivity(), "Password changed", Toast.LENGTH_SHORT).show();
                        // Finishing the host activity ends the whole recovery flow, not just this
                        // step.
                        getActivity().finish();
                    } else if (response.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
                        Toast.makeText(getActivity(), "The 6-digit number entered has expired.", Toast.LENGTH_SHORT).show();
                    } else Toast.makeText(getActivity(), "Invalid 6-digit number.", Toast.LENGTH_SHORT).show();

                    // Runs after either error message; after success the activity is already
                    // finishing.
                    buttonDone.setEnabled(true);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(),getString(R.string.connection_error),Toast.LENGTH_SHORT).show();
                    buttonDone.setEnabled(true);
                }
            });
        }
    }

    private void resendWebRequest() {
        // Whitespace-only values count as empty; for example, "  " trims to length 0, and only the
        // toast is shown.
        if (orgId.trim().length() == 0 || email.trim().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.empty_values_not_allowed), Toast.LENGTH_SHORT).show();
        } else {
            // The link stays disabled until the answer arrives, so only one resend is pending at a
            // time.
            textViewResend.setEnabled(false);
            // Same endpoint as the first step, but with true where that step passes false.
            Api.client.getForgotPasswordCode(orgId, email, true).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (!isAdded()) return;
                    // A successful resend shows nothing; only a failure produces a toast.
                    if (response.code() != ResponseCode.SUCCESS) {
                        if (response.code() == ResponseCode.FORBIDDEN) {
                            Toast.makeText(getActivity(), getString(R.string.acc_suspended), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getActivity(), getString(R.string.invalid_orgid_email), Toast.LENGTH_SHORT).show();
                    }
                    textViewResend.setEnabled(true);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Skips every view update once the fragment is detached.
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(),getString(R.string.connection_error),Toast.LENGTH_SHORT).show();
                    textViewResend.setEnabled(true);
                }
            });
        }
    }
}
