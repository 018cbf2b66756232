/*
 * Lets the user write a message, by typing or by speech recognition, and send it to the server
 * through the Api client. The send and clear buttons follow the text field: setBtnEnabled turns
 * both on only when the trimmed text is non-empty, and it runs on every edit and after each
 * request ends. While a send is in flight, the field and the send button are locked and the
 * LoadingAlert dialog is shown. Its builder is then told whether the send succeeded or failed.
 * Speech results come back through onActivityResult and are appended to the field as a sentence.
 */
package com.priralia.blast;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.helper.LoadingAlert;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactLibrarian extends AppCompatActivity {
    private Toolbar toolbar;
    private AppCompatEditText editText;
    private ImageButton btnMic;
    private Button btnSend;
    private Button btnClear;
    /**
     * Request code that ties the speech intent started in promptSpeechInput to its case in
     * onActivityResult.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Helper that builds the loading dialog and is later told the outcome; loadingAlert is the
     * dialog it creates, shown when a send starts.
     */
    private LoadingAlert loadingAlertBuilder;
    private AlertDialog loadingAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_librarian);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.contact_library);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editText = findViewById(R.id.actContactLib_editText);
        btnMic = findViewById(R.id.actContactLib_btnMic);
        btnSend = findViewById(R.id.actContactLib_btnSend);
        btnClear = findViewById(R.id.actContactLib_btnClear);

        // The Runnable handed to the helper empties the field and closes this screen; the second
        // callback slot is left null.
        loadingAlertBuilder = new LoadingAlert(this, "Message sent", "Failed to send message", new Runnable() {
            @Override
            public void run() {
                editText.setText("");
                finish();
            }
        }, null);
        loadingAlert = loadingAlertBuilder.create();

        // Both buttons start off until text is typed; the watcher below keeps them in step from
        // then on.
        btnSend.setEnabled(false);
        btnClear.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change, including setText("") from clear and text set by speech,
                // so the buttons always match the current text.
                setBtnEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing asks first; only Ok empties the field, which through the watcher also
                // disables both buttons.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ContactLibrarian.this)
                        .setTitle("Confirm clear message?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                editText.setText("");
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactLibrarian();
            }
        });

        btnMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });
    }

    /**
     * Sends the trimmed message; whitespace-only text such as "   " is refused with a toast and no
     * request is made.
     */
    private void contactLibrarian() {
        String text = editText.getText().toString().trim();
        if (text.equals("")) {
            Toast.makeText(ContactLibrarian.this, "Please enter a message first", Toast.LENGTH_SHORT).show();
        } else {

            // Lock input so the same text cannot be sent twice or edited while the request runs.
            loadingAlert.show();
            btnSend.setEnabled(false);
            editText.setEnabled(false);

            Call<Void> call = Api.client.contactLibrarian(text);
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Any status other than the SUCCESS code counts as an error, as does a
                    // transport failure in onFailure.
                    if (response.code() == ResponseCode.SUCCESS) {
                        loadingAlertBuilder.dismissWithSuccess();
                    } else {
                        loadingAlertBuilder.dismissWithError();
                    }
                    // Re-enable from the text rather than unconditionally, so an empty field keeps
                    // send off.
                    setBtnEnabled();
                    editText.setEnabled(true);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    loadingAlertBuilder.dismissWithError();
                    setBtnEnabled();
                    editText.setEnabled(true);
                }
            });
        }
    }

    private void setBtnEnabled() {
        String text = editText.getText().toString().trim();
        if (text.equals("")) {
            btnSend.setEnabled(false);
            btnClear.setEnabled(false);
        } else {
            btnSend.setEnabled(true);
            btnClear.setEnabled(true);
        }
    }

    /**
     * Starts the system speech recognizer in free-form mode for the device locale; if no app can
     * handle it, a toast is shown instead.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled result or one with no data leaves the field untouched.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the top recognition result is used.
                    String resultString = result.get(0);
                    // Turns the phrase into a sentence: "hello there" becomes "Hello there. ",
                    // which is appended after any existing text.
                    resultString = resultString.substring(0, 1).toUpperCase() + resultString.substring(1);
                    resultString += ". ";
                    String s = editText.getText().toString();
                    s += resultString;
                    editText.setText(s);
                    // Move the cursor to the end so typing continues after the dictated text.
                    editText.setSelection(editText.length());
                }
                break;
            }

        }
    }
}
