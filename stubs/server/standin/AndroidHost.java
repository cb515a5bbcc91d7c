// Stand-in for the part of the Android host that Robolectric leaves out: at process start Android creates the
// content providers of the merged manifest (androidx.startup, Firebase, Facebook) before the first activity.
package standin;

import android.content.Context;

import androidx.startup.InitializationProvider;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class AndroidHost {

    private AndroidHost() {
    }

    /** Creates the manifest's content providers as Android does when the app's process starts. */
    public static void startProcess() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        FirebaseApp.clearInstancesForTest();
        // the SDKs' own switches, so that they don't reach Google's servers, which can't be had here
        context.getSharedPreferences("com.google.firebase.crashlytics", 0).edit()
                .putBoolean("firebase_crashlytics_collection_enabled", false).commit();
        context.getSharedPreferences("com.google.firebase.messaging", 0).edit().putBoolean("auto_init", false).commit();
        Robolectric.setupContentProvider(InitializationProvider.class, pkg + ".androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, pkg + ".firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, pkg + ".FacebookInitProvider");
    }
}
