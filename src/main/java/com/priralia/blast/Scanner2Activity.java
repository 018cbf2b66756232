/*
 * Reads an item code either from the camera through the kbarcode view or from typed text and the
 * Add button, then files it in one of two AppData lists. The boolean "isReturn" extra in the
 * launching intent picks the list. In checkout mode the code goes to the server through
 * Api.client.postScanCheck, and the reply decides whether the item is added. In return mode it
 * goes straight to AppData.addReturnCode with no network call. An accepted item closes the screen;
 * otherwise the text field is recolored and a toast explains why. The camera starts in onResume
 * only when permission is already held, or in onRequestPermissionsResult once it is granted; it is
 * stopped in onPause and released in onDestroy together with the beep player.
 */
package com.priralia.blast;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.AppData;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.data.SettingsPreferences;
import com.priralia.blast.models.res.PostScanCheck;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.brightec.kbarcode.Barcode;
import uk.co.brightec.kbarcode.BarcodeView;
import uk.co.brightec.kbarcode.KBarcode;
import uk.co.brightec.kbarcode.Options;
import uk.co.brightec.kbarcode.processor.OnBarcodeListener;
import uk.co.brightec.kbarcode.processor.sort.CentralBarcodeComparator;

public class Scanner2Activity extends AppCompatActivity {
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult; a result carrying any other code is ignored there.
     */
    public static final int PERMISSION_CAMERA = 123;
    /**
     * Read once from the intent in onCreate; true sends every code, scanned or typed, to
     * apiCheckin, and false sends it to apiCheckout.
     */
    private boolean isReturn = false;
    private BarcodeView barcodeView;
    private EditText editText;
    private Button btnAdd;
    /**
     * One beep player, created in onCreate, reused by playBeep for every scan and released only in
     * onDestroy.
     */
    private MediaPlayer mp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner2);

        editText = findViewById(R.id.actScanner2_editText);
        btnAdd = findViewById(R.id.actScanner2_btnAdd);
        barcodeView = findViewById(R.id.actScanner2_barcodeView);
        mp = MediaPlayer.create(this, R.raw.barcode_beep);

        Intent i = getIntent();
        // A missing extra yields false, so a plain launch opens the screen in checkout mode.
        isReturn = i.getBooleanExtra("isReturn", false);

        // The options are set here in onCreate, so they are already in place when onResume first
        // calls start.
        barcodeView.setOptions(new Options.Builder()
                .cameraFacing(1)
                .barcodesSort(new CentralBarcodeComparator())
                .barcodeFormats(new int[]{2, 4, 1}) // Set the barcode formats to detect
                .barcodesSort(null)
                .scaleType(1)
                .build());
        KBarcode.setDebugging(false);

        // Any change to the field, typed or set from a scan, resets the text to the background
        // color, so a result color set by a reply lasts only until the next edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground)); }
            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground)); }
            @Override public void afterTextChanged(Editable editable) { }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field does nothing. A non-empty one is trimmed before use, so a field
                // holding only spaces reaches apiCheckout as an empty string, while apiCheckin
                // refuses it with a toast.
                if (!editText.getText().toString().isEmpty()) {
                    if (isReturn) {
                        apiCheckin(editText.getText().toString().trim());
                    }
                    else {
                        apiCheckout(editText.getText().toString().trim());
                    }
                }
            }
        });

        // A detected code that equals the current field text is ignored, so a barcode held in view
        // is sent only once. Scanning A, then B, then A again sends A twice, because B replaced it
        // in the field.
        barcodeView.setOnBarcodeListener(new OnBarcodeListener() {
            @Override
            public void onBarcode(Barcode barcode) {
                // Called when a barcode is detected, the barcode value can be accessed.
                String scannedCode = barcode.getDisplayValue();

                // A null display value is dropped without touching the field, the sound or the
                // server.
                if (scannedCode != null) {
                    if (!editText.getText().toString().equals(scannedCode)) {
                        // The field is set before the request so it shows the code while the reply
                        // is pending, and so the equality check above matches this code on its
                        // next detection.
                        editText.setText(scannedCode);
                        playBeep();
                        if (isReturn) {
                            apiCheckin(scannedCode);
                        } else {
                            apiCheckout(scannedCode);
                        }
                        Log.d("Scanned barcode", scannedCode);
                    }
                }
            }
        });

        // There are three outcomes. If permission is already held, nothing happens here and
        // onResume starts the camera. If the system asks for a rationale, a dialog explains first
        // and only Ok sends the request. Otherwise the request is sent at once.
        if (ContextCompat.checkSelfPermission(Scanner2Activity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(Scanner2Activity.this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need camera permission!")
                        .setMessage("Camera permission is needed for using the barcode scanner")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(Scanner2Activity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Scanner2Activity.this, "Camera permission denied. Barcode scanner can't be used", Toast.LENGTH_SHORT).show();
                    }
                }).create().show();

            } else {
                ActivityCompat.requestPermissions(Scanner2Activity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the Barcode view
        if (ContextCompat.checkSelfPermission(Scanner2Activity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Without permission the view is not started here; the start then comes from
            // onRequestPermissionsResult when the user grants it.
            barcodeView.start();
        }
    }

    @Override
    protected void onPause() {
        // The camera is let go while the screen is away; onResume starts it again.
        barcodeView.stop();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("PERMISSION_REQUEST", "onRequestPermissionsResult called");
        switch (requestCode) {
            // Only the first result is read because the request lists just the camera permission;
            // an empty array falls into the denial branch with its toast.
            case PERMISSION_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts the camera as soon as permission is granted, without waiting for the
                    // next onResume.
                    barcodeView.start();

                } else {
                    Toast.makeText(this, "Camera permission denied. Barcode scanner can't be used", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the scanner view and the beep player created in onCreate; the fields still point
        // at them, so neither may be used after this.
        barcodeView.release();
        mp.stop();
        mp.release();
        super.onDestroy();
    }

    private void playBeep() {
        // The sound setting is read from SettingsPreferences on every call rather than kept in a
        // field here.
        if (!SettingsPreferences.soundEffectIsEnabled()) return;
        try {
            // A beep still playing starts over from the beginning. The catch keeps a failed beep
            // from interrupting the scan.
            if (mp.isPlaying()) mp.seekTo(0);
            mp.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrofit delivers these callbacks on the main thread, which is why they can touch views
     * directly. Only a 200 with a body, an ItdeId not already listed and an available item is
     * added. Any other status, or a 200 without a body, is reported as a missing item.
     */
    private void apiCheckout(String barcode) {
        Api.client.postScanCheck(barcode).enqueue(new Callback<PostScanCheck>() {
            @Override
            public void onResponse(Call<PostScanCheck> call, Response<PostScanCheck> response) {
                // Example: a 200 whose body has ItdeId 42 while 42 is already listed gives the
                // warning color and a toast. A new ItdeId with isAvailable false gives the invalid
                // color and a toast. A new, available one is stored and the screen closes.
                if (response.code() == ResponseCode.SUCCESS && response.body() != null) {
                    if (!isCheckoutItemPresent(response.body())) {
                        if (response.body() != null) {
                            if (response.body().isAvailable()) {
                                editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorValidScan));
                                // The item is handed to AppData rather than returned in a result
                                // intent, so finish needs no setResult; the second argument is
                                // passed as null.
                                AppData.addCheckoutItem(response.body(), null);
                                Scanner2Activity.this.finish();
                            } else {
                                editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorInvalidScan));
                                Toast.makeText(Scanner2Activity.this, "Item not available for checkout", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(Scanner2Activity.this, "Item already present in checkout list", Toast.LENGTH_SHORT).show();
                        editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWarningScan));
                    }
                } else {
                    editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorInvalidScan));
                    Toast.makeText(Scanner2Activity.this, "No such item exists", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PostScanCheck> call, Throwable t) {
                // A failed connection only shows a toast. The field keeps the code, so pressing
                // Add sends it again, while a camera detection of that same code is skipped by the
                // equality check in onBarcode.
                Toast.makeText(Scanner2Activity.this, "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Return codes are not checked with the server. A blank code is refused with a toast;
     * otherwise the trimmed code goes to AppData.addReturnCode, whose false result means the code
     * is already listed.
     */
    private void apiCheckin(String barcode) {
        if (barcode.trim().equals("")) {
            Toast.makeText(this, "Please enter a barcode", Toast.LENGTH_SHORT).show();
            return;
        }

        // Trimmed here as well, so scanned codes, which arrive untrimmed, are stored the same way
        // as typed ones.
        boolean res = AppData.addReturnCode(barcode.trim(), null);
        if (res) {

            Toast.makeText(Scanner2Activity.this, "Item added", Toast.LENGTH_SHORT).show();
            editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorValidScan));
            Scanner2Activity.this.finish();
        } else {

            Toast.makeText(Scanner2Activity.this, "Item already in list", Toast.LENGTH_SHORT).show();
            editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWarningScan));
        }

    }

    /**
     * Walks the checkout list by index, comparing ItdeId values, and stops at the first match; an
     * empty list gives false, so the item counts as new.
     */
    private boolean isCheckoutItemPresent(PostScanCheck postScanCheck) {
        for (int i = 0; i < AppData.getCheckoutList().size(); i++) {
            if (postScanCheck.getItdeId() == AppData.getCheckoutItemAt(i).getItdeId()) return true;
        }
        return false;
    }
}
