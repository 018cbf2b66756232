/*
 * Stand-in for the KBarcode camera scanner library (uk.co.brightec.kbarcode, not served by the
 * registry): a device stand-in with the members the app calls, written from its callers. A
 * barcode as the camera would report it.
 */
package uk.co.brightec.kbarcode;

public class Barcode {
    private final String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
