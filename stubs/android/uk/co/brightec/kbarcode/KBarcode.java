/*
 * Stand-in for the KBarcode camera scanner library (uk.co.brightec.kbarcode, not served by the
 * registry): a device stand-in with the members the app calls, written from its callers.
 */
package uk.co.brightec.kbarcode;

public class KBarcode {
    private static boolean debugging;

    public static void setDebugging(boolean debugging) {
        KBarcode.debugging = debugging;
    }
}
