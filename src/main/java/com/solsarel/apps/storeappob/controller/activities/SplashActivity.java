/*
 * Entry activity that sends the user to MainActivity when an access token exists and to
 * AccountLoginActivity otherwise, then finishes. Alongside this it asks Firebase Dynamic Links for
 * a link in the launch intent. For a logged-in user, a link carrying type and id is posted to
 * DeepLinkManager as a native event, and another valid web URL is posted as a web link. On Android
 * 13 and later it also requests notification permission. A launcher relaunch over an already
 * running task finishes at once.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solsarel.apps.storeappob.controller.extension.DeepLinkManager;
import com.solsarel.apps.storeappob.controller.extension.utils.AccountUtils;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.event.NativeDeepLinkEvent;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

/**
 * This class is launcher of the whole app
 */
public class SplashActivity extends AppCompatActivity {
  private final String _TAG = BasicUtils.getClassTag(SplashActivity.class);

  /**
   * The permission launcher is used for POST notifications POST_NOTIFICATIONS
   */
  private ActivityResultLauncher<String> requestPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                                  isGranted -> isGranted.booleanValue());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Logged-in means only that a stored access token is non-null.
    boolean isLogin = AccountUtils.getAccessToken(this) != null;
    // The "NULL" text is used only in the log line below.
    final String webLink =
          getIntent() != null && getIntent().getData() != null ?
          getIntent().getData().toString() :
          "NULL";

    Log.v(_TAG, String.format(" \n=================== LINK =================== %s", "GET WEB LINK FROM INTENT = " + webLink));
    FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, pendingDynamicLinkData -> {
                          // Links are handled only for logged-in users; otherwise the success
                          // callback does nothing.
                          if(isLogin && pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null){
                            final Uri deeplink = pendingDynamicLinkData.getLink();

                            // There is some product linkage
                            if(!TextUtils.isEmpty(deeplink.getQueryParameter("type")) &&
                                !TextUtils.isEmpty(deeplink.getQueryParameter("id"))) {
                              Log.v(_TAG, String.format(" \n=================== LINK =================== %s", "RECEIVE -> NATIVE LINK"));
                              String type = deeplink.getQueryParameter("type");
                              String id   = deeplink.getQueryParameter("id");

                              if(DeepLinkManager.getInstance().getLiveWebUrl() == null)
                                return;
                              // postValue can be called from any thread, and the value reaches the
                              // observers later on the main thread.
                              DeepLinkManager.getInstance().getLiveNativeUrl().postValue(new NativeDeepLinkEvent(type, id));
                            } // A web link
                            else if (URLUtil.isValidUrl(deeplink.toString()) &&
                                      Patterns.WEB_URL.matcher(deeplink.toString()).matches()){
                              Log.v(_TAG, String.format(" \n=================== LINK =================== %s", "RECEIVE -> WEB LINK"));

                              // When DeepLinkManager has no web LiveData, the callback returns and
                              // the intent data is left unchanged.
                              if(DeepLinkManager.getInstance().getLiveWebUrl() == null)
                                return;
                              DeepLinkManager.getInstance().getLiveWebUrl().postValue(deeplink.toString());
                            }

                            // Clears the link once it has been dispatched, so later reads of this
                            // intent's data see null.
                            getIntent().setData(null);
                          }
                        })
                        .addOnFailureListener(this, e ->
                              Log.v(_TAG, String.format(" \n=================== LINK =================== getDynamicLink FAILED: %s", e.getLocalizedMessage())));


    // Ensure the MainActivity it not re-created lately
    Bundle extra = getIntent().getExtras();
    // A launcher MAIN intent with no extras on an activity that is not the task root means the app
    // already has a task. Finishing simply returns the user to it instead of stacking a second
    // copy. The dynamic-link lookup above has already been started by then.
    if (!isTaskRoot() &&
          getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
          getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN) &&
          extra == null) {
      finish();
      return;
    }

    // Check whether it has logged in or not
    // & go to MainActivity or LoginActivity
    Intent intent = new Intent();
    Class targetActivity = isLogin ?
                           MainActivity.class :
                           AccountLoginActivity.class;

    // The extra read as "Mid" is forwarded under the key "MID"; if it is absent, null is put.
    if(extra != null)
      intent.putExtra("MID", extra.getString("Mid"));

    intent.setClass(this, targetActivity);
    startActivity(intent);

    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older versions
    // skip the request.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    // Exit the current activity
    finish();
  }
}
