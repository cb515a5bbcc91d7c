/*
 * Hosts an embedded barcode scanner by handing the scanner view to the ZXing embedded
 * CaptureManager. The manager reads the scan options from the launching intent and starts
 * decoding. The lifecycle, state-saving and key callbacks are forwarded to it so the camera
 * follows the activity. The cancel button leaves through onBackPressed.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * This activity is used for scanning any one kind of barcode.
 */
public class ScannerActivity extends BaseAppCompatActivity {
  final String _TAG = BasicUtils.getClassTag(ScannerActivity.class);

  private CaptureManager capture;
  private DecoratedBarcodeView barcodeScannerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scanner);
    Log.d(_TAG, "onCreate");

    barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
    final Button btnCancel = findViewById(R.id.scannerCancelBtn);

    capture = new CaptureManager(this, barcodeScannerView);
    // savedInstanceState lets the manager restore its own state when the activity is recreated.
    capture.initializeFromIntent(getIntent(), savedInstanceState);
    capture.decode();

    btnCancel.setOnClickListener(view -> onBackPressed());
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d(_TAG,"onStart");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(_TAG, "onResume");
    // The camera preview resumes and pauses together with the activity, through the manager.
    capture.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(_TAG, "onPause");
    capture.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
    Log.d(_TAG, "onStop");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(_TAG,
          String.format("onDestroy -> close %s application. start the destroy procedure.",
                  getApplication().getPackageName()));

    capture.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the manager's state in the same bundle that initializeFromIntent reads on recreation.
    capture.onSaveInstanceState(outState);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The scanner view sees each key first, and default handling runs only when the view does not
    // consume the key.
    return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }
}
