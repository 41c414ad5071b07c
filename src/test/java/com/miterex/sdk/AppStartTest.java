/*
 * Runs one start of the app end to end. It prepares the environment and an expansion file, builds
 * GameActivity and waits for its init to succeed, clicks the login button, then builds
 * LoginActivity from the intent the game started and waits for the login fragment. show lays the
 * window out at a fixed 480 by 800 and draws it into a bitmap. collectTexts walks the view tree
 * depth first, gathering the texts for the printout.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import channel.ChannelApplication;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.telrorix.chakraninja.GameActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the app under Robolectric from ChannelApplication through the game's launcher activity,
 * Channel.init with the expansion file in place, then Login showing the SDK's login screen. Each screen shown
 * is written as a PNG under target/screens/ and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheGameAndShowsTheLoginScreen() throws Exception {
        TestEnv.setUp();
        // a first start: no language chosen yet, so the SDK's screens come in its default, Myanmar
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF", 0).edit().remove("language_id").commit();
        // With the expansion file in place, init unzips it instead of asking the downloader for
        // it.
        TestEnv.writeObb("data/level1.txt", "level one");
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChannelApplication);

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Init completes on its own schedule, so initSucceeded is polled instead of being checked
        // right after setup.
        TestEnv.await("initSuccess", () -> game.initSucceeded);
        show("1-game", game);

        game.loginButton.performClick();
        // Robolectric does not launch started activities, so the intent is taken from the game and
        // LoginActivity is built from it by hand.
        Intent intent = TestEnv.nextStarted(game);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestEnv.await("the login screen", () -> login.getSupportFragmentManager()
                .findFragmentByTag(LoginFragment.class.getName()) != null);
        show("2-login", login);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 gives the view tree the same frame as the
        // bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // Creates target/screens when the first screen is written; when the folder already exists,
        // mkdirs returns false and this is ignored.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("screen " + png + ":" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE skips its whole subtree, so texts under hidden parents are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and each other text is appended in brackets in tree order; two
        // labels A and B print as " [A] [B]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
