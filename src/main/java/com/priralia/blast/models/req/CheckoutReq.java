/*
 * Request body that Gson serialises by field name, so renaming a field changes the JSON key that
 * is sent.
 */
package com.priralia.blast.models.req;

import java.util.ArrayList;

/**
 * Body of checkout: the copies to lend and whether a receipt is mailed.
 */
public class CheckoutReq {
    private ArrayList<Long> itdeIds;
    private boolean getReceipt;

    public CheckoutReq(ArrayList<Long> itdeIds, boolean getReceipt) {
        this.itdeIds = itdeIds;
        this.getReceipt = getReceipt;
    }
}
