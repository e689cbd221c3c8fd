package com.seltelor.airshipwars;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start: runs the real MainActivity, the manifest's launcher activity, under Robolectric, the
 * host, and does the host's part. It reads one command a line from standard input (click NAME, tap,
 * back, wait MS, screen FILE) and after each prints one line of what shows. Not a test: the
 * README's start command runs it through main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * The clock time that drawing a frame takes. Robolectric's 15 ms would hold up each 10 ms tick
     * of the game's timers that moves a view; 1 ms keeps their pace.
     */
    static final Duration FRAME = Duration.ofMillis(1);

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowChoreographer.setFrameDelay(FRAME);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] command = line.trim().split("\\s+", 2);
            Window window = rulesShowing() ? ShadowDialog.getLatestDialog().getWindow() : activity.getWindow();
            switch (command[0]) {
                case "click":
                    View button = window.findViewById(activity.getResources().getIdentifier(command[1], "id", activity.getPackageName()));
                    if (button == null) {
                        System.out.println("no button " + command[1] + " shows");
                        continue;
                    }
                    button.performClick();
                    if (rulesShowing()) {
                        shadowOf(Looper.getMainLooper()).idle(); // the host lays out the window it opens
                    }
                    break;
                case "tap":
                    tap(activity);
                    break;
                case "back":
                    back(window.getCallback());
                    break;
                case "wait":
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(command[1])));
                    break;
                case "screen":
                    // Drawing by hand in the middle of a fade would stop it: the fade ends first.
                    shadowOf(Looper.getMainLooper()).idle();
                    View screen = window.getDecorView();
                    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                    screen.draw(new Canvas(bitmap));
                    try (OutputStream out = new FileOutputStream(command[1])) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    break;
                default:
                    System.out.println("commands: click NAME, tap, back, wait MS, screen FILE");
                    continue;
            }
            System.out.println(rulesShowing() ? "rules"
                    : activity.frameLayout.getVisibility() == View.VISIBLE
                    ? "game: " + activity.scoreText.getText() + ", rounds " + activity.ammo : "menu");
        }
    }

    static boolean rulesShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** A finger's touch, down and up, on an empty part of the screen below the menu. */
    static void tap(MainActivity activity) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, activity.mScreenWidth / 2, activity.mScreenHeight * 0.9f, 0));
        }
    }

    /** The Back key, pressed and released, sent to the focused window (the activity or a dialog). */
    static void back(Window.Callback focused) {
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
