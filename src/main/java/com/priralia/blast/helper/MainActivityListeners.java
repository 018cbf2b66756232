/*
 * Two no-argument callbacks that an implementer answers for image-state and badge updates.
 */
package com.priralia.blast.helper;

public interface MainActivityListeners {
    void onFragmentImageStateUpdate();
    void onBadgeUpdate();
}
