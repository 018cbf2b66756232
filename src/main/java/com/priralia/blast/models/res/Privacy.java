/*
 * Holds a single flag for whether the patron is anonymous; it is false by default.
 */
package com.priralia.blast.models.res;

public class Privacy {

    private boolean ptrnAnonymous;

    public boolean isPtrnAnonymous() {
        return ptrnAnonymous;
    }

}
