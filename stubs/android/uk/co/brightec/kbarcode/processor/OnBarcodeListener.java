/*
 * Stand-in for the KBarcode camera scanner library (uk.co.brightec.kbarcode, not served by the
 * registry): a device stand-in with the members the app calls, written from its callers.
 */
package uk.co.brightec.kbarcode.processor;

import uk.co.brightec.kbarcode.Barcode;

public interface OnBarcodeListener {
    void onBarcode(Barcode barcode);
}
