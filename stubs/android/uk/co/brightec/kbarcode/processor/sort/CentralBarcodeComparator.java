/*
 * Stand-in for the KBarcode camera scanner library (uk.co.brightec.kbarcode, not served by the
 * registry): a device stand-in with the members the app calls, written from its callers. The
 * stand-in's barcodes carry no position in the frame, so all are equally central.
 */
package uk.co.brightec.kbarcode.processor.sort;

import java.util.Comparator;

import uk.co.brightec.kbarcode.Barcode;

public class CentralBarcodeComparator implements Comparator<Barcode> {
    @Override
    public int compare(Barcode first, Barcode second) {
        // The library's version orders by distance from centre.
        return 0;
    }
}
