package com.jalrator.com.scan;

import android.app.Activity;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * A CaptureManager whose decode hands the scanned code to the screen's own callback instead of
 * returning it and finishing the activity.
 */
public class DIYCaptureManager extends CaptureManager {
    private final DecoratedBarcodeView barcodeView;

    public DIYCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        this.barcodeView = barcodeView;
    }

    /** Decodes one code and hands it to callback. */
    public void decode(BarcodeCallback callback) {
        barcodeView.decodeSingle(callback);
    }
}
