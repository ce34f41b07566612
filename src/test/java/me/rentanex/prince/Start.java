/*
 * Drives the app from its launcher screen in Robolectric and records what it reaches. The splash
 * runs until it starts another activity, and that activity is built from the captured intent and
 * left to settle. Its visible texts and a PNG of its window are then written under target/start.
 * describe walks the view tree, and the drawing step lays the window out itself when it has no
 * size.
 */
package me.rentanex.prince;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import me.rentanex.prince.screens.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the launcher activity against the server from stubs/,
 * follows it to the screen it opens, and writes that screen's texts to target/start/screen.txt
 * and a picture of it to target/start/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends PrinceTestCase {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        final Intent[] next = new Intent[1];
        waitFor("the splash to open the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        // The class named in the splash's intent is loaded by name and built with that same
        // intent, so the screen gets the extras the splash gave it.
        final Activity screen = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        // Fifty rounds of idling the main looper, each followed by a 20 ms pause, give about a
        // second for server answers to arrive and be shown.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }

        final File dir = new File("target/start");
        dir.mkdirs();
        final View root = screen.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            out.println("Reached " + screen.getClass().getSimpleName());
            describe(root, out);
        }

        // A zero width means no layout pass ran. The window is then laid out at 720 by 1280
        // pixels, which is 360 by 640 dp at xhdpi's factor of 2 and matches the Config qualifiers.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void describe(View view, PrintWriter out) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            out.println("  pages: " + ((ViewPager) view).getAdapter().getCount());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
