/*
 * Result of checking one scanned copy: copy id, title, item type name, barcode and RFID strings,
 * and an availability flag.
 */
package com.priralia.blast.models.res;

public class PostScanCheck {

    private long itdeId;

    private String itemLbpTitle;

    private String ittyName;

    private String itdeBarcode;

    private String itdeRfid;

    /**
     * Defaults to false, so a reply without this field reads as not available.
     */
    private boolean isAvailable;

    public long getItdeId() {
        return itdeId;
    }

    public String getItemLbpTitle() {
        return itemLbpTitle;
    }

    public String getIttyName() {
        return ittyName;
    }

    public String getItdeBarcode() {
        return itdeBarcode;
    }

    public String getItdeRfid() {
        return itdeRfid;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

}
