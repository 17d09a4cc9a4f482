/*
 * main runs the start test through JUnitCore, prints the trace of each failure and exits with 0 on
 * success or 1 otherwise. The test builds the launcher, waits until it asks for another screen,
 * starts that screen with the same intent, draws its window, and any showing dialog on top, into a
 * bitmap, and writes it as a PNG. The server and the per-test reset come from AppTestBase's before
 * and after steps.
 */
package com.lorlano.smallstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorlano.smallstore.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: opens the launcher under Robolectric against the server replacement, follows
 * it to the screen it routes to and writes a PNG of that screen (target/start.png).
 * Run it with: mvn -B -q test-compile exec:exec@start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launcher routes only after background work, so the main looper is run until an
        // intent appears.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // The target class is read from the intent, so whichever screen the launcher chose is
        // started, with its extras.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = start(cls, intent);
        // The condition is already true, so this only runs the main looper until it is idle and
        // lets pending posts finish before drawing.
        waitUntil(() -> true);
        View decor = screen.getWindow().getDecorView();
        // Math.max keeps both sides at least 1, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            // The dialog has its own window, so it is drawn separately, centred over the screen's
            // bitmap.
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // The relative path is resolved against the working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + cls.getSimpleName() + "; screen written to " + png.getAbsolutePath());
    }
}
