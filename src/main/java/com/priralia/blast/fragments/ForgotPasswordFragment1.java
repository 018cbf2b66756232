/*
 * First step of password recovery: the user enters an organisation id and an email, and the server
 * is asked for a reset code. The org id is prefilled from the remembered login value. The
 * keyboard's Done action and the Next button both call webRequest(), which validates the input,
 * disables the button and enqueues the Retrofit call. On success the host ForgotPasswordActivity
 * moves to the next step with the same org id and email; any other answer shows a toast.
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

import com.priralia.blast.ForgotPasswordActivity;
import com.priralia.blast.R;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.helper.ProgressButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordFragment1 extends Fragment {

    private AppCompatEditText editTextOrgId, editTextEmail;
    private ProgressButton buttonNext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_forgot_password_1,container,false);

        init(view);

        editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returning false lets the default editor handling still run after the request has
                // started.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    webRequest();
                }
                return false;
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webRequest();
            }
        });

        return view;
    }

    private void init(View view) {
        editTextOrgId = view.findViewById(R.id.fragmentForgotPassword1_editTextOrgId);
        editTextEmail = view.findViewById(R.id.fragmentForgotPassword1_editTextEmail);
        buttonNext = view.findViewById(R.id.fragmentForgotPassword1_buttonNext);

        editTextOrgId.setText(LoginPreferences.getRememberedOrgId());
        // When an org id was remembered, focus goes straight to the email field.
        if(editTextOrgId.length() > 0) editTextEmail.requestFocus();
    }

    private void webRequest(){
        final String orgId = editTextOrgId.getText().toString();
        final String email = editTextEmail.getText().toString();

        // Blank or whitespace-only input is rejected, but the untrimmed text is what gets sent;
        // for example, " x1 " keeps its spaces.
        if(orgId.trim().length()==0 || email.trim().length()==0){
            Toast.makeText(getActivity(), getString(R.string.empty_values_not_allowed), Toast.LENGTH_SHORT).show();
        }

        else{
            // Disabled while the request is pending, so repeated taps cannot start duplicate
            // requests; every callback path that runs after the detach check enables it again.
            buttonNext.setEnabled(false);
            // Called with false here; the second step calls the same endpoint with true from its
            // resend link.
            Api.client.getForgotPasswordCode(orgId,email,false).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Once the fragment is detached (screen left or rotated) there is nothing
                    // left to update.
                    if (!isAdded()) return;
                    if(response.code()==ResponseCode.SUCCESS){
                        // The cast relies on the host being ForgotPasswordActivity.
                        ForgotPasswordActivity activity = (ForgotPasswordActivity) getActivity();
                        activity.goToNextFragment(orgId,email);
                    }

                    else if(response.code()==ResponseCode.FORBIDDEN){
                        Toast.makeText(getActivity(), getString(R.string.acc_suspended), Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(getActivity(), getString(R.string.invalid_orgid_email), Toast.LENGTH_SHORT).show();

                    // This also runs after a successful hand-off to the next step.
                    buttonNext.setEnabled(true);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Same detach check as onResponse, done before touching the view.
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                    buttonNext.setEnabled(true);
                }
            });
        }
    }
}
