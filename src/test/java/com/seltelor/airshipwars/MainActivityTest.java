/*
 * Drives MainActivity under Robolectric through its menu, rules dialog and game, and checks what
 * shows after clicks, taps, Back presses and steps of the main looper's clock. Each test gets a
 * new activity from launch(), built with the frame delay Launcher uses. Time passes only inside
 * idleFor, so every assertion sees the game at a known clock time. Helpers build on each other:
 * showGame waits for the game frame, play adds the time for placing, and missNext aims the gun off
 * both rows. Tests read and set the activity's fields directly, such as ammo, gun, bottle,
 * isUpBottle and bottle_speed.
 */
package com.seltelor.airshipwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The jobs of MainActivity, as the app joins them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void launch() {
        // Set before the activity is built and before every test, so each test starts at 1 ms
        // whatever delay an earlier test chose.
        ShadowChoreographer.setFrameDelay(Launcher.FRAME);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idleFor(long millis) {
        // Runs every main-looper task that falls due within the next millis of the paused clock;
        // between calls nothing in the game moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks Play and lets the menu fade out, up to the moment the game frame shows. */
    private void showGame() {
        activity.findViewById(R.id.play_button).performClick();
        // Steps of 10 ms stop the wait soon after the frame turns visible, before the game has
        // placed the gun and bottle.
        while (activity.frameLayout.getVisibility() != View.VISIBLE) {
            idleFor(10);
        }
    }

    private void play() {
        showGame();
        // Half a second after the frame shows lets the placing finish, so a tap reaches a running
        // game.
        idleFor(500);
    }

    private static int image(View view) {
        // Gives the drawable resource id the background was built from, so images compare as
        // R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private void assertMenu() {
        assertEquals(View.VISIBLE, activity.linearLayout.getVisibility());
        assertEquals(View.GONE, activity.frameLayout.getVisibility());
    }

    /** Points the gun away from both rows, so that a touch misses. */
    private void missNext() {
        // The game's timers keep turning the gun, so each test calls this just before the tap it
        // wants to miss.
        activity.gun.setRotation(180);
    }

    private void assertRounds(int rounds) {
        assertEquals(rounds, activity.ammo);
        // The rounds image is found by name: 6 rounds must show bullet_6, 5 must show bullet_5.
        assertEquals(activity.getResources().getIdentifier("bullet_" + rounds, "drawable", activity.getPackageName()),
                image(activity.bullet));
    }

    @Test
    public void launchShowsMenuAndTouchOnItDoesNothing() {
        assertMenu();
        assertTrue(activity.findViewById(R.id.play_button).isShown());
        assertTrue(activity.findViewById(R.id.rules_button).isShown());
        Launcher.tap(activity);
        idleFor(1000);
        assertMenu();
        assertEquals(6, activity.ammo);
    }

    @Test
    public void rulesStayOnTouchOutsideAndCloseOnOkOrBack() {
        activity.findViewById(R.id.rules_button).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        long now = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE at -10, -10 is a touch beyond the dialog's window.
        rules.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(rules.isShowing());
        rules.findViewById(R.id.startGameButton).performClick();
        assertFalse(rules.isShowing());

        activity.findViewById(R.id.rules_button).performClick();
        idleFor(100);
        // The latest dialog is the one reopened above, not the one OK closed.
        Launcher.back(ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertMenu();
    }

    @Test
    public void playShowsGameAndEachTickTurnsGunAndMovesBottle() {
        showGame();
        Launcher.tap(activity); // while the gun and bottle are placed
        idleFor(500);
        assertEquals(View.GONE, activity.linearLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.frameLayout.getVisibility());
        assertEquals("Score : 0", activity.scoreText.getText().toString());
        assertRounds(6);
        assertEquals(R.drawable.glass, image(activity.bottle));
        // Within 1 px, the gun's centre is the screen's centre.
        assertEquals(activity.mScreenWidth / 2, activity.gun.getX() + activity.gun.getWidth() / 2f, 1);
        assertEquals(activity.mScreenHeight / 2, activity.gun.getY() + activity.gun.getHeight() / 2f, 1);
        // In the upper row the bottle's top sits one bottle height below the screen's top.
        assertEquals(activity.bottle.getHeight(), activity.bottle.getY(), 0);

        float turn = activity.gun.getRotation(), x = activity.bottle.getX();
        idleFor(100);
        // Each tick turns the gun 3 degrees and moves the bottle 4 px, so 9 degrees over 100 ms
        // means 3 ticks and 12 px.
        float ticks = (activity.gun.getRotation() - turn) / 3;
        assertTrue(ticks > 0);
        assertEquals(4 * ticks, activity.bottle.getX() - x, 0.01);
    }

    @Test
    public void bottleTurnsBackPastEitherEdge() {
        play();
        // From the right edge the next tick turns the bottle to 180 and sends it left; from a full
        // width left of zero, the reverse.
        activity.bottle.setX(activity.mScreenWidth);
        idleFor(50);
        assertEquals(180, activity.bottle.getRotation(), 0);
        float x = activity.bottle.getX();
        idleFor(50);
        assertTrue(activity.bottle.getX() < x);

        activity.bottle.setX(-activity.bottle.getWidth());
        idleFor(50);
        assertEquals(0, activity.bottle.getRotation(), 0);
        x = activity.bottle.getX();
        idleFor(50);
        assertTrue(activity.bottle.getX() > x);
    }

    @Test
    public void shotSpendsRoundAndFiresForTheSpinIgnoringTouches() {
        play();
        missNext();
        Launcher.tap(activity);
        assertRounds(5);
        assertEquals(R.drawable.gun_fire, image(activity.gun));
        idleFor(100);
        Launcher.tap(activity);
        assertRounds(5);
        idleFor(600);
        // 700 ms after the shot the spin is over and the gun shows its plain image again.
        assertEquals(R.drawable.gun, image(activity.gun));
        assertEquals("Score : 0", activity.scoreText.getText().toString());

        ShadowChoreographer.setFrameDelay(Duration.ofMillis(15)); // a slow device: the next spin gets fewer ticks
        missNext();
        Launcher.tap(activity);
        idleFor(600);
        float turn = activity.gun.getRotation();
        idleFor(100);
        // Even when the spin runs fewer ticks, the gun must turn again afterwards.
        assertNotEquals(turn, activity.gun.getRotation(), 0);
    }

    @Test
    public void hitInEitherRowScoresGivesRoundBackAndResetsBottle() {
        play();
        // With the bottle at x 50, 60 degrees hits the upper row and 300 degrees, once isUpBottle
        // is false, hits the lower one.
        activity.gun.setRotation(60);
        activity.bottle.setX(50);
        Launcher.tap(activity);
        assertEquals("Score : 1", activity.scoreText.getText().toString());
        assertRounds(6);
        assertEquals(R.drawable.glass_damaged, image(activity.bottle));
        // One hit makes the bottle's step 5 px, one more than the 4 px of a tick at the start.
        assertEquals(5, activity.bottle_speed, 0);
        assertBottleBackWhole();

        activity.isUpBottle = false;
        activity.gun.setRotation(300);
        activity.bottle.setX(50);
        Launcher.tap(activity);
        assertEquals("Score : 2", activity.scoreText.getText().toString());
        assertRounds(6);
        assertBottleBackWhole();
    }

    /** After its fade the bottle is whole, in its row, and has come whole steps from left of the edge. */
    private void assertBottleBackWhole() {
        idleFor(600);
        assertEquals(R.drawable.glass, image(activity.bottle));
        // With bottle_speed 5 and width 100, x 150 passes: 250 % 5 is 0.
        assertEquals(0, (activity.bottle.getX() + activity.bottle.getWidth()) % activity.bottle_speed, 0);
        // The lower row's top is at four fifths of the screen height.
        assertEquals(activity.isUpBottle ? activity.bottle.getHeight() : activity.mScreenHeight * 4 / 5,
                activity.bottle.getY(), 0.01);
    }

    @Test
    public void gameEndsWhenRoundsRunOutAndNextPlayStartsAfresh() {
        play();
        // Six misses spend all 6 rounds, each with 600 ms for its spin to end.
        for (int shot = 0; shot < 6; shot++) {
            missNext();
            Launcher.tap(activity);
            idleFor(600);
        }
        // The extra second lets the frame fade back to the menu.
        idleFor(1000);
        assertMenu();
        play();
        assertEquals("Score : 0", activity.scoreText.getText().toString());
        assertRounds(6);
        missNext();
        Launcher.tap(activity);
        assertRounds(5);
    }

    @Test
    public void gameEndsAfter90SecondsWithoutShot() {
        play();
        idleFor(60_000);
        missNext();
        Launcher.tap(activity);
        // The shot at 60 s restarts the 90 s count: 60 s after it the game still shows, 91 s after
        // it the menu does.
        idleFor(60_000);
        assertEquals(View.VISIBLE, activity.frameLayout.getVisibility());
        idleFor(31_000);
        assertMenu();
    }

    @Test
    public void backDuringGameStopsTimersAndReturnsToMenu() {
        showGame();
        Launcher.back(activity); // while the gun and bottle are placed
        assertGameStopped();

        play();
        Launcher.back(activity);
        // A tap while the frame fades out must not fire a shot.
        Launcher.tap(activity); // while the frame fades out
        assertGameStopped();
        play();
        missNext();
        Launcher.tap(activity);
        idleFor(100);
        Launcher.back(activity); // during the shot's spin
        assertGameStopped();
        play();
        // Back during the spin must leave the gun showing its plain image for the next game.
        assertEquals(R.drawable.gun, image(activity.gun));
        missNext();
        Launcher.tap(activity);
        assertRounds(5);
    }

    private void assertGameStopped() {
        idleFor(1000);
        assertMenu();
        // Back in a game returns to the menu and does not finish the activity.
        assertFalse(activity.isFinishing());
        float turn = activity.gun.getRotation();
        idleFor(1000);
        // A rotation unchanged over a second shows the turning timer has stopped.
        assertEquals(turn, activity.gun.getRotation(), 0);
    }
}
