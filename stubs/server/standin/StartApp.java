// The start command (README): starts the app as Android does, under Robolectric, against the store stand-in, and
// shows what its screen holds: the visible texts on standard output and a PNG of the screen.
package standin;

import static standin.Screens.follow;
import static standin.Screens.settle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.activities.SplashActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AndroidHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** java standin.StartApp [account password]: the screen's texts go to standard output, its picture to start-screen.png. */
    public static void main(String[] args) {
        if (args.length == 2 && !args[0].isEmpty()) {
            System.setProperty("start.account", args[0]);
            System.setProperty("start.password", args[1]);
        }
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
        String account = System.getProperty("start.account");
        if (account != null) {
            ((EditText) screen.findViewById(R.id.sign_in_account_ed)).setText(account);
            ((EditText) screen.findViewById(R.id.sign_in_pwd_ed)).setText(System.getProperty("start.password"));
            screen.findViewById(R.id.sign_in_submit_btn).performClick();
            Intent next = Screens.nextStarted(screen);
            if (next != null)
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        settle(3000);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert != null && alert.isShowing()) {
            System.out.println("Alert:");
            printTexts(alert.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: start-screen.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 && text.getTransformationMethod() instanceof PasswordTransformationMethod)
                System.out.println("  " + "•".repeat(text.getText().length()));
            else if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
