/*
 * Custom frame that shows an indeterminate spinner and, once told the work has finished, swaps it
 * for a success or error icon with a label. Appearance comes from styled attributes, with built-in
 * icons as fallbacks, and the setters can replace labels set in XML. Each completion call shows
 * the result and waits the given delay on a Handler. It then runs the caller's runnable, hides the
 * overlay and resets it to the spinner, so the next use starts in progress.
 */
package com.priralia.blast.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.priralia.blast.R;

public class LoadingOverlay extends FrameLayout {

    private View rootView;

    private ProgressBar progressBar;
    private TextView textViewLabel;
    private ImageView imgView;
    private FrameLayout frameLayoutContainer;
    private FrameLayout frameLayoutDone;

    /**
     * Icons shown on completion; never null after init because built-in icons replace missing
     * attributes.
     */
    private Drawable drawableSuccess;
    private Drawable drawableError;

    /**
     * Labels are read at completion time, so setter calls made before completing take effect.
     */
    private String successLabel;
    private String errorLabel;

    public LoadingOverlay(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public LoadingOverlay(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LoadingOverlay(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingOverlay(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        rootView = inflate(context, R.layout.loading_overlay, this);

        progressBar = rootView.findViewById(R.id.loadingOverlay_progress);
        textViewLabel = rootView.findViewById(R.id.loadingOverlay_textViewDone);
        imgView = rootView.findViewById(R.id.loadingOverlay_imgViewDone);
        frameLayoutContainer = rootView.findViewById(R.id.loadingOverlay_frameLayoutContainer);
        frameLayoutDone = rootView.findViewById(R.id.loadingOverlay_frameLayoutDone);

        // Indices are positions in the LoadingOverlay styleable: 0 container background, 1 error
        // icon, 2 error text, 3 text colour, 4 text size, 5 progress tint, 6 success icon, 7
        // success text.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingOverlay, 0, 0);

        if (a.getDrawable(0) != null) {
            frameLayoutContainer.setBackground(a.getDrawable(0));
        }

        drawableSuccess = a.getDrawable(6);
        if (drawableSuccess == null) {
            drawableSuccess = ContextCompat.getDrawable(context, R.drawable.icon_checkmark);
        }

        drawableError = a.getDrawable(1);
        if (drawableError == null) {
            drawableError = ContextCompat.getDrawable(context, R.drawable.icon_error);
        }

        imgView.setImageDrawable(drawableSuccess);

        // A colour of 0 (fully transparent black) is treated as unset and leaves the layout's text
        // colour in place.
        int textColor = a.getColor(3, 0);

        if (textColor != 0) {
            textViewLabel.setTextColor(textColor);
        }

        successLabel = String.valueOf(a.getText(7));
        errorLabel = String.valueOf(a.getText(2));

        textViewLabel.setText(successLabel);

        // Read as a plain integer and applied in sp, so a value of 18 gives 18sp text; zero or a
        // negative value keeps the layout default.
        int textSize = a.getInteger(4, 0);

        if (textSize > 0) {
            textViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        // SRC_IN recolours the spinner's opaque pixels with the tint, which is white when the
        // attribute is absent.
        int progressTint = a.getColor(5, Color.WHITE);
        progressBar.getIndeterminateDrawable().setColorFilter(progressTint, PorterDuff.Mode.SRC_IN);

        // Starts in the spinning state so the overlay never shows a stale result when first
        // displayed.
        setInProgress();

        // The TypedArray is recycled only after every attribute has been read.
        a.recycle();
    }

    private void setInProgress() {
        progressBar.setVisibility(View.VISIBLE);
        frameLayoutDone.setVisibility(View.GONE);
    }

    public void setSuccessMessage(String message) {
        successLabel = message;
    }

    public void setErrorMessage(String message) {
        errorLabel = message;
    }

    /**
     * Must be called on a thread with a Looper, usually the main thread, since new Handler() binds
     * to the calling thread's looper. With a delay of 2000 the result stays visible for two
     * seconds before the runnable fires.
     */
    public void completeWithSuccess(int delay, Runnable runAfterCompletion) {
        textViewLabel.setText(successLabel);
        imgView.setImageDrawable(drawableSuccess);

        progressBar.setVisibility(View.GONE);
        frameLayoutDone.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The callback runs before the overlay hides, so it sees the result still shown.
                if (runAfterCompletion != null) {
                    runAfterCompletion.run();
                }

                setVisibility(View.GONE);

                // Resetting to the spinner while hidden prepares the overlay for its next show.
                setInProgress();
            }
        }, delay);
    }

    public void completeWithSuccess(Runnable runAfterCompletion) {
        completeWithSuccess(2000, runAfterCompletion);
    }

    /**
     * Mirrors completeWithSuccess with the error label and icon; the same threading and delay
     * rules apply.
     */
    public void completeWithError(int delay, Runnable runAfterCompletion) {
        textViewLabel.setText(errorLabel);
        imgView.setImageDrawable(drawableError);

        progressBar.setVisibility(View.GONE);
        frameLayoutDone.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (runAfterCompletion != null) {
                    runAfterCompletion.run();
                }

                setVisibility(View.GONE);

                setInProgress();
            }
        }, delay);
    }

    public void completeWithError(Runnable runAfterCompletion) {
        completeWithError(2000, runAfterCompletion);
    }

}
