/*
 * Request body serialised by Gson; the field name becomes the JSON key for the list of barcodes.
 */
package com.priralia.blast.models.req;

import java.util.ArrayList;

/**
 * Body of checkin: the barcodes of the copies being returned.
 */
public class ReturnReq {
    private ArrayList<String> itdeBarcodes;

    public ReturnReq(ArrayList<String> itdeBarcodes) {
        this.itdeBarcodes = itdeBarcodes;
    }
}
