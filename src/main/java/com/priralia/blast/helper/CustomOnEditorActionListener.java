/*
 * Handles the keyboard's Done action: it hides the soft keyboard for whatever view holds focus in
 * the activity, then clears focus from the given field and consumes the event.
 */
package com.priralia.blast.helper;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class CustomOnEditorActionListener implements TextView.OnEditorActionListener {

    Activity activity;
    EditText editText;

    public CustomOnEditorActionListener(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    /**
     * The focused view is looked up twice because hiding needs its window token; with nothing
     * focused the keyboard is left as it is. Returning false for every other action lets the text
     * view apply its default behaviour.
     */
    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        switch (id) {
            case EditorInfo.IME_ACTION_DONE:
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (activity.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), 0);
                }

                // editText may be null, in which case only the keyboard is hidden.
                if (editText != null) {
                    editText.clearFocus();
                }

                return true;
            default:
                return false;
        }
    }

}
