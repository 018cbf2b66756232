/*
 * Scanner screen built on the ZXing scanner view, with the same two modes as Scanner2Activity. The
 * "isReturn" intent extra picks either return mode, which stores the code through
 * AppData.addReturnCode, or checkout mode, which asks the server through Api.client.postScanCheck.
 * A scan arrives in handleResult, which writes the code into the text field and then runs the
 * handler for the mode. The checkout path always reads the code back from that field, so the field
 * is the state shared by scanning, typing and the Add button. The camera is started with its
 * settings in onResume and stopped in onPause, and mFlash keeps the torch state across that cycle.
 */
package com.priralia.blast;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.AppData;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.data.SettingsPreferences;
import com.priralia.blast.fragments.CheckoutFragment;
import com.priralia.blast.models.res.PostScanCheck;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request code for the camera permission; only this code is handled in
     * onRequestPermissionsResult.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;

    private ZXingScannerView mScannerView;

    private RelativeLayout relativeLayout;
    private EditText editText;
    private Toolbar toolbar;
    private AppCompatButton addCheckoutItemButton;
    private CheckoutFragment checkoutFragment;
    private FloatingActionButton flashFab;
    /**
     * Wanted torch state. toggleFlash flips it, and onResume applies it again after startCamera,
     * because the camera is stopped and restarted around every pause.
     */
    private boolean mFlash;
    private boolean isReturn;
    private MediaPlayer mp;


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scanner);

        // Only asks for permission here; the result handler shows a toast and does not start the
        // camera, which onResume starts in every case.
        if (!checkPermission()) requestPermission();

        Intent i = getIntent();
        isReturn = i.getBooleanExtra("isReturn", false);

        relativeLayout = findViewById(R.id.relativeLayout);
        editText = findViewById(R.id.editText);
        toolbar = findViewById(R.id.toolBar);
        flashFab = findViewById(R.id.flashFab);
        addCheckoutItemButton = findViewById(R.id.buttonAddCheckoutItem);
        ViewGroup contentFrame = findViewById(R.id.scannerPreview);

        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView); // Programmatically initialize the scanner view

        relativeLayout.bringToFront();

        editText.setFocusableInTouchMode(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar was called on
        // the line above; moving that call below would leave it null here.
        getSupportActionBar().setTitle(R.string.scanner_activity_name);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.bringToFront();
        flashFab.bringToFront();

        mFlash = false;

        mp = MediaPlayer.create(this, R.raw.barcode_beep);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mp.release();
            }
        });

        // When the button add checkout item is clicked
        addCheckoutItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checkout reads the field itself, while return is passed the field text, which
                // addReturnItem trims and refuses if blank.
                if (!isReturn) addCheckoutItem();
                else                addReturnItem(editText.getText().toString());
            }
        });

        // When the flash fab is clicked
        flashFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });

        // Each edit resets the text color to the background color, so the color a reply sets lasts
        // only until the field changes.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Sends the field text, untrimmed, to the server. On a 200 with a body the item is added only
     * if its ItdeId is not yet listed and it is available, and then the camera stops and the
     * screen closes. An unavailable item or any non-200 status only recolors the field, with no
     * toast.
     */
    private void addCheckoutItem() {
        Api.client.postScanCheck(editText.getText().toString()).enqueue(new Callback<PostScanCheck>() {
            @Override
            public void onResponse(Call<PostScanCheck> call, Response<PostScanCheck> response) {
                if (response.code() == ResponseCode.SUCCESS && response.body() != null) {

                    if (!isCheckoutItemPresent(response.body())) {
                        if (response.body().isAvailable()) {

                            editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorValidScan));
                            mScannerView.stopCamera();
                            AppData.addCheckoutItem(response.body(), null);
                            ScannerActivity.this.finish();

                        } else {

                            editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorInvalidScan));
                        }

                    } else {

                        Toast.makeText(ScannerActivity.this, "Item already present in checkout list", Toast.LENGTH_SHORT).show();
                        editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWarningScan));
                    }

                } else {

                    editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorInvalidScan));
                }
            }

            @Override
            public void onFailure(Call<PostScanCheck> call, Throwable t) {
                // Each failure schedules exactly one more attempt, so while the server stays
                // unreachable the toast repeats roughly every second plus the request time.
                Toast.makeText(ScannerActivity.this, "Connection failed", Toast.LENGTH_SHORT).show();
                // The retry comes a second later and reads the field again, so it sends whatever
                // the field holds at that moment. Retries end with the screen.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) addCheckoutItem(); // Retry
                    }
                }, 1000);
            }
        });
    }

    /**
     * Blank input is refused with a toast. Otherwise the trimmed code goes to
     * AppData.addReturnCode, and a false result there means the code is already in the list, which
     * gets the warning color instead of closing the screen.
     */
    private void addReturnItem(String barcode) {
        if (barcode.trim().equals("")) {
            Toast.makeText(this, "Please enter a barcode", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean res = AppData.addReturnCode(barcode.trim(), null);
        if (res) {

            Toast.makeText(ScannerActivity.this, "Item added", Toast.LENGTH_SHORT).show();
            editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorValidScan));
            ScannerActivity.this.finish();
        } else {

            Toast.makeText(ScannerActivity.this, "Item already in list", Toast.LENGTH_SHORT).show();
            editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWarningScan));
        }
    }

    private boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        // True only while camera permission is currently granted to the app.
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ZXING_CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A grant only shows a toast here, with no camera start, and an empty result array is
        // treated as a denial.
        switch (requestCode) {

            case ZXING_CAMERA_PERMISSION:
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted)
                        Toast.makeText(this, "You can now use the scanner", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, "Please grant camera permission to use the Scanner", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Please grant camera permission to use the Scanner", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.setAspectTolerance(0.2f); // Configure how camera preview is scaled.
        mScannerView.setAutoFocus(true);
        mScannerView.startCamera(); // Start camera on resume
        // Applied after startCamera, because the flash can only be set on an open camera, so the
        // saved mFlash state comes back after every resume.
        mScannerView.setFlash(mFlash);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera(); // Stop camera on pause
    }

    @Override
    protected void onDestroy() {
        mp.release();
        super.onDestroy();
    }

    // This activity handles the scan results.
    @Override
    public void handleResult(Result rawResult) {

        // Setting the text and the color and await next response.

        String scannedCode = rawResult.getText();

        // The field is trimmed but the scan is not, so a field "123 " followed by a scan of "123"
        // counts as a repeat. The preview is resumed before returning because the ZXing view stops
        // delivering results after each one until resumeCameraPreview is called.
        if (editText.getText().toString().trim().equals(scannedCode)) {
            mScannerView.resumeCameraPreview(this); // If barcode is same dont scan
            return;
        }
        editText.setText(scannedCode);
        // The cursor moves to the end so any further typing adds to the scanned code.
        editText.setSelection(editText.getText().length());
        if (SettingsPreferences.soundEffectIsEnabled()) playBeep();

        // Checkout takes no argument; it reads the field, which was just set to scannedCode.
        if (!isReturn) addCheckoutItem();
        else           addReturnItem(scannedCode);

        // Resumed right away, so more scans can arrive while a checkout request is still waiting
        // for its reply.
        mScannerView.resumeCameraPreview(this);       // Resume previewing
    }

    /**
     * A beep still playing is cut off by stopping, releasing and recreating the player, so each
     * scan starts a fresh sound. If start throws, a new player is made for the next call and the
     * scan goes on.
     */
    private void playBeep() {

        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = MediaPlayer.create(this, R.raw.barcode_beep);
            }
            mp.start();
        } catch (IllegalStateException e) {
            mp = MediaPlayer.create(this, R.raw.barcode_beep);
            e.printStackTrace();
        }
    }

    // Toggle the flash on flash fab click.
    public void toggleFlash() {
        // The stored state is flipped first so onResume can restore it, then applied to the
        // running camera.
        mFlash = !mFlash;
        mScannerView.setFlash(mFlash);
    }

    /**
     * Walks AppData's checkout list by index looking for a matching ItdeId; an empty list gives
     * false.
     */
    private boolean isCheckoutItemPresent(PostScanCheck checkedOutItem) {
        for (int i = 0; i < AppData.getCheckoutList().size(); i++) {
            if (checkedOutItem.getItdeId() == AppData.getCheckoutItemAt(i).getItdeId())
                return true;
        }
        return false;
    }
}
