/*
 * Registers each activity instance with the ActivityStackManager singleton in onCreate, and passes
 * it to that manager's finishActivity after super.finish(), so subclasses share one tracked stack.
 */
package com.solsarel.apps.storeappob.controller.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarel.apps.storeappob.controller.extension.ActivityStackManager;

public class BaseAppCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(BaseAppCompatActivity.this);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so the manager is called only once the platform finish has
        // been requested.
        ActivityStackManager.getInstance().finishActivity(BaseAppCompatActivity.this);
    }
}
