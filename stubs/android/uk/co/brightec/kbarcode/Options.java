/*
 * Stand-in for the KBarcode camera scanner library (uk.co.brightec.kbarcode, not served by the
 * registry): a device stand-in with the members the app calls, written from its callers. The
 * scanning options, kept as given.
 */
package uk.co.brightec.kbarcode;

import java.util.Comparator;

public class Options {
    private final int cameraFacing;
    private final int[] barcodeFormats;
    private final Comparator<Barcode> barcodesSort;
    private final int scaleType;

    private Options(Builder builder) {
        cameraFacing = builder.cameraFacing;
        barcodeFormats = builder.barcodeFormats;
        barcodesSort = builder.barcodesSort;
        scaleType = builder.scaleType;
    }

    public static class Builder {
        private int cameraFacing;
        private int[] barcodeFormats = new int[0];
        private Comparator<Barcode> barcodesSort;
        private int scaleType;

        public Builder cameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        public Builder barcodeFormats(int[] barcodeFormats) {
            this.barcodeFormats = barcodeFormats;
            return this;
        }

        public Builder barcodesSort(Comparator<Barcode> barcodesSort) {
            this.barcodesSort = barcodesSort;
            return this;
        }

        public Builder scaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Options build() {
            return new Options(this);
        }
    }
}
