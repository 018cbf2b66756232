/*
 * Compound control that pairs a Button with a ProgressBar: when enabled it shows the labelled
 * button, and when disabled it blanks the label and shows a spinner in its place. Styling comes
 * from ProgressButton attributes. Click listeners and the enabled state are forwarded to the inner
 * button, so callers can treat the frame as a single button.
 */
package com.priralia.blast.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.priralia.blast.R;

public class ProgressButton extends FrameLayout {

    private View rootView;

    private Button button;
    private ProgressBar progressBar;

    /**
     * The label read from XML, kept so it can be restored after setEnabled(false) blanks the text.
     */
    private String buttonLabel;

    public ProgressButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ProgressButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgressButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        rootView = inflate(context, R.layout.button_progress, this);

        button = rootView.findViewById(R.id.progressBtn_btn);
        progressBar = rootView.findViewById(R.id.progressBtn_progress);

        // Indices follow the ProgressButton styleable: 0 background, 1 label, 2 text colour, 3
        // text size, 4 progress tint.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressButton, 0, 0);

        if (a.getDrawable(0) != null) {
            button.setBackground(a.getDrawable(0));
        }

        // The text colour, like the progress tint below, falls back to black when its attribute is
        // absent.
        button.setTextColor(a.getColor(2, Color.BLACK));

        buttonLabel = a.getString(1);

        button.setText(buttonLabel);

        // Applied in sp only when positive; 0 or a missing attribute keeps the layout's size.
        int textSize = a.getInteger(3, 0);

        if (textSize > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        int progressTint = a.getColor(4, Color.BLACK);
        progressBar.getIndeterminateDrawable().setColorFilter(progressTint, PorterDuff.Mode.SRC_IN);

        // Puts the control in its idle state, hiding the spinner and showing the label.
        setEnabled(true);

        a.recycle();
    }

    /**
     * Clicks register on the inner button that the frame wraps, so a disabled button ignores taps
     * while the spinner runs.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        button.setOnClickListener(l);
    }

    /**
     * Only the inner button's enabled flag changes; super.setEnabled is not called, so the frame's
     * own state is untouched. Calling with false and then true restores buttonLabel as the text.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            progressBar.setVisibility(GONE);
            button.setEnabled(enabled);
            button.setText(buttonLabel);
        } else {
            progressBar.setVisibility(VISIBLE);
            button.setEnabled(enabled);
            button.setText("");
        }


    }

    /*
     * Hide the view itself
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
