// Stand-in for what Android does around the Application when it starts the app's process (see AndroidHost);
// runs inside Robolectric's sandbox.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.solsarel.apps.storeappob.model.service.RetrofitManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

public final class AppProcess {

    /** The classes whose singleton instance (and activity stack) a new process starts without. */
    private static final String[] SINGLETONS = {
            "org.greenrobot.eventbus.EventBus",
            "com.solsarel.apps.storeappob.model.network.ConnectionService$NetworkStatusModel",
            "com.solsarel.apps.storeappob.model.data.OBDatabase",
            "com.solsarel.apps.storeappob.model.service.EnvManager",
            "com.solsarel.apps.storeappob.model.service.RetrofitManager",
            "com.solsarel.apps.storeappob.model.service.NotificationService",
            "com.solsarel.apps.storeappob.controller.extension.ShippingNoteTemplateHelper",
            "com.solsarel.apps.storeappob.controller.extension.DeepLinkManager",
            "com.solsarel.apps.storeappob.controller.extension.AppbarManager",
            "com.solsarel.apps.storeappob.controller.extension.ActivityStackManager",
            "com.solsarel.apps.storeappob.controller.extension.StyleActivityManager"};

    private static StoreStandIn server;
    private static boolean retrofitReady;

    private AppProcess() {
    }

    /** The store stand-in of this process, serving its seed data. */
    public static StoreStandIn server() {
        return server;
    }

    public static void beforeApplication() throws Exception {
        retrofitAsOnAndroid();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && (field.getType() == field.getDeclaringClass() || field.getType() == java.util.Stack.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        if (server == null) {
            server = StoreStandIn.start();
        } else {
            server.reset();
            server.pointJvmAtIt();
        }
    }

    /**
     * Retrofit picks its platform once, by the VM's name: named as on Android, it hands the app's callbacks to the
     * main thread, as the app's code expects (dialogs, views); otherwise they would run on OkHttp's threads.
     */
    private static synchronized void retrofitAsOnAndroid() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        if (retrofitReady || vm.equals("Dalvik")) return;
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppProcess.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        retrofitReady = true;
    }

    /** Creates the manifest's content providers as Android does at the process start (androidx.startup, Firebase, Facebook). */
    public static void afterApplication() {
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

    /**
     * Lets the app's API calls finish and their answers reach the main looper, so that none lands in the next test's
     * process (Robolectric leaves a test's activities alive).
     */
    public static void callsAnswered() throws Exception {
        InvocationHandler service = Proxy.getInvocationHandler(RetrofitManager.getInstance(RuntimeEnvironment.getApplication()).getHttpService());
        Field retrofit = service.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        okhttp3.Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(service)).callFactory()).dispatcher();
        for (int pass = 0; pass < 2; pass++) { // an answer may start one more call
            Screens.await(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
