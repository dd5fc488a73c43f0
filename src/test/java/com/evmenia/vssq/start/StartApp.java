/*
 * Runs the app end to end under Robolectric with native graphics. It starts the stub backend and
 * publishes its address through the vssq.host system property, launches LauncherActivity from a
 * launcher intent, and pumps the main looper for about four seconds so network answers and any
 * follow-on start can arrive. Afterwards it reports which screen was reached and prints the
 * visible texts of a showing dialog and of the window. It then renders the window's decor view
 * into a PNG and stops the server.
 */
package com.evmenia.vssq.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmenia.vssq.stub.BackendServer;
import com.quabedor.webusiness.view.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test): starts the backend stand-in on 127.0.0.1, launches
 * LauncherActivity from the launcher intent as Android does, lets the app work for a few seconds,
 * then prints the texts on the screen it reaches and saves a PNG of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The property is set before the activity is built, because the app's requests go to the
        // host it names.
        System.setProperty("vssq.host", BackendServer.start(0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.evmenia.vssq", LauncherActivity.class.getName());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Forty rounds of a 100 ms sleep followed by an idle give background threads about four
        // seconds to post their results; idling alone would not wait for them.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric only records a started activity and does not launch it, so the reported
        // screen is the intent's component when one was started and the launcher itself otherwise.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== screen: " + (next != null ? next.getComponent() : activity.getClass().getName()));
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; native graphics mode is what makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
        BackendServer.stop();
    }

    /**
     * Walks the tree depth first and skips an invisible view together with its whole subtree. An
     * empty TextView prints its hint in parentheses, so an empty field with hint "Phone" prints
     * "(Phone)", and one with no hint prints "(null)".
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
