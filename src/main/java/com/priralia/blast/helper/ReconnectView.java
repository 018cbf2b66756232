/*
 * Wraps a reconnect panel found in a given layout: tapping it switches to a loading spinner,
 * blocks further taps and runs the supplied action. It starts visible and loading, so the caller
 * calls setVisibilityAndState or setLoading(false) once it knows whether to offer a retry.
 */
package com.priralia.blast.helper;

import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.priralia.blast.R;

public class ReconnectView {

    private ProgressBar progressBar;
    private ConstraintLayout reconnectView;
    private Group group;
    private View.OnClickListener onClickListener;

    public ReconnectView(View rootView, Runnable executeOnClick) {
        this.reconnectView = rootView.findViewById(R.id.reconnectView);
        progressBar = rootView.findViewById(R.id.reconnectProgress);
        group = rootView.findViewById(R.id.reconnectGroup);

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is set before the action runs, so a quick second tap cannot start a
                // second attempt.
                ReconnectView.this.setLoading(true);
                executeOnClick.run();
            }
        };

        reconnectView.setOnClickListener(onClickListener);

        setVisibilityAndState(true, true);
    }

    /**
     * visibility true shows the panel and false removes it from the layout; the loading state is
     * applied either way.
     */
    public void setVisibilityAndState(boolean visibility, boolean loading) {
        if (reconnectView != null) {
            if (visibility) {
                reconnectView.setVisibility(View.VISIBLE);
            } else {
                reconnectView.setVisibility(View.GONE);
            }
            setLoading(loading);
        }

    }

    public void setLoading(boolean loading) {
        if (reconnectView != null) {
            if (loading) {
                reconnectView.setFocusable(false);
                reconnectView.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the group's views in their space, so the layout does not shift
                // while the spinner shows.
                group.setVisibility(View.INVISIBLE);
            } else {
                reconnectView.setFocusable(true);
                reconnectView.setClickable(true);
                progressBar.setVisibility(View.GONE);
                group.setVisibility(View.VISIBLE);
            }
        }
    }

}
