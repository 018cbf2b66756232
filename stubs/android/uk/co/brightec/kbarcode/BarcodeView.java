/*
 * Stand-in for the KBarcode camera scanner library (uk.co.brightec.kbarcode, not served by the
 * registry): a device stand-in with the members the app calls, written from its callers. A
 * plain view that detects nothing by itself: onBarcodeDetected plays the camera's part and hands
 * a barcode to the listener while the view is started.
 */
package uk.co.brightec.kbarcode;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import uk.co.brightec.kbarcode.processor.OnBarcodeListener;

public class BarcodeView extends FrameLayout {
    private Options options;
    private OnBarcodeListener listener;
    private boolean started;

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * Options are only stored; the library's view applies them to its camera and detector.
     */
    public void setOptions(Options options) {
        this.options = options;
    }

    public void setOnBarcodeListener(OnBarcodeListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
    }

    public void onBarcodeDetected(String displayValue) {
        if (started && listener != null) {
            listener.onBarcode(new Barcode(displayValue));
        }
    }
}
