/*
 * Checks the game activity's calls into the channel layer end to end under Robolectric: init and
 * expansion-file handling, login, payment, enter-game logging, lifecycle and logout. Most tests
 * call startGame, which prepares the environment, writes a valid expansion file, builds
 * GameActivity and waits for init. open builds LoginActivity from the intent the game started last
 * and keeps that intent in started. finished hands the screen's result back against started, which
 * is when the game's result callbacks run. Backend effects are read from the requests recorded
 * under action names, and overlay views such as the bubble are read from the window manager's
 * shadow.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import channel.ChannelApplication;
import com.MobiMirage.sdk.MobiMirageGlobal;
import com.anychannel.framework.AnyChannel;
import com.anychannel.framework.callback.KPlatformInitCallback;
import com.facebook.FacebookSdk;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.uisdk.payment.ChoosePaymentTypeFragment;
import com.miterex.sdk.uisdk.widget.BubbleLayout;
import com.miterex.sdk.uisdk.widget.MenuItemParentView;
import com.miterex.sdk.utils.PrefsUtils;
import com.telrorix.chakraninja.GameActivity;
import com.telrorix.chakraninja.SampleDownloaderService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The channel adapter's jobs, each from the game stand-in's launcher activity through channel.Channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    /**
     * The Robolectric application, a ChannelApplication as the first test asserts; started
     * services and overlay windows are looked up through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set when GameActivity is built and used by the lifecycle test to pause, resume, deliver a
     * new intent and destroy the game.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    /**
     * The intent taken by the last open; finished returns the result against it, so open has to
     * run before finished.
     */
    private Intent started;

    /**
     * Covers the init path. The first start unzips the expansion file into the app work path and
     * writes a marker named after the file. Without the marker, init unzips again; with it, init
     * answers at once even when the file is gone. The test ends with the application start reading
     * a saved Facebook app id.
     */
    @Test
    public void appStartsAndInitUnzipsTheObbOnceThenTheMarkerAnswers() throws Exception {
        TestEnv.setUp();
        assertTrue(app instanceof ChannelApplication);
        assertSame(app, AnyChannel.getInstance().getApplication());
        // Counts are taken before the start, so the later wait looks only for new app_start and
        // log.track records.
        int starts = logs("app_start").size(), tracks = TestEnv.requests("log.track").size();
        File obb = startGame();
        File gamePath = new File(MobiMirageGlobal.getAppWorkPath());
        assertEquals("level one", new String(Files.readAllBytes(new File(gamePath, "data/level1.txt").toPath()), "UTF-8"));
        // The marker is a file with the OBB's own name inside the work path.
        File marker = new File(gamePath, obb.getName());
        assertTrue(marker.exists());
        TestEnv.await("app_start and the device track", () -> logs("app_start").size() > starts
                && TestEnv.requests("log.track").size() > tracks);

        // marker absent: the OBB is unzipped again and initSuccess reaches the game on the UI thread
        assertTrue(marker.delete());
        // One flag per init call; each callback stores in its slot whether it ran on the main
        // looper.
        boolean[] onUiThread = new boolean[2];
        game.platform.init(game, initCallback(onUiThread, 0));
        TestEnv.await("initSuccess after the unzip", () -> marker.exists() && onUiThread[0]);
        // marker present: a second init answers at once, without the OBB
        assertTrue(obb.delete());
        game.platform.init(game, initCallback(onUiThread, 1));
        // There is no wait here: with the marker present, the callback ran on the main thread
        // before init returned.
        assertTrue(onUiThread[1]);

        // a saved Facebook app id starts Facebook with the next start of the app
        PrefsUtils.saveString(app, "facebook_app_id", "fb-" + System.nanoTime());
        // Re-running the application's onCreate reads the saved id and starts Facebook with it;
        // the analytics object is set up there as well.
        app.onCreate();
        assertEquals(PrefsUtils.getString(app, "facebook_app_id", null), FacebookSdk.getApplicationId());
        assertNotNull(((MiteRexSdkApplication) app).getmFirebaseAnalytics());
    }

    @Test
    public void missingObbIsRefusedAndTheDialogRetriesOrExits() throws Exception {
        TestEnv.setUp();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        AlertDialog first = networkDialog(null);
        // getNextStartedService removes the recorded start, so the later check sees only the start
        // caused by the retry.
        assertEquals(SampleDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog second = networkDialog(first);
        assertNotNull("retry asks the downloader again", shadowOf(app).getNextStartedService());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestEnv.await("the game finishes", game::isFinishing);
        assertFalse(game.initSucceeded);
    }

    @Test
    public void corruptObbFailsToUnzipThenTheDownloadIsRefused() throws Exception {
        TestEnv.setUp();
        File obb = TestEnv.writeObb();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write("not a zip".getBytes("UTF-8"));
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        networkDialog(null);
        assertFalse("the corrupt OBB is dropped", obb.exists());
        assertFalse(new File(MobiMirageGlobal.getAppWorkPath(), obb.getName()).exists());
        assertNotNull(shadowOf(app).getNextStartedService());
        assertFalse(game.initSucceeded);
    }

    @Test
    public void obbWithADamagedEntryIsNotTakenAsInstalled() throws Exception {
        TestEnv.setUp();
        File obb = TestEnv.writeObb("data/level1.txt", "level one");
        try (RandomAccessFile damage = new RandomAccessFile(obb, "rw")) {
            // A zip local file header is 30 bytes before the name, so with no extra field this
            // offset is the entry's first data byte; writing 0xFF there damages the entry.
            damage.seek(30 + "data/level1.txt".length()); // the entry's compressed data, after its local header
            damage.write(0xFF);
        }
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        networkDialog(null);
        // No marker is written, so the damaged archive is not recorded as installed and a later
        // start unzips it again.
        assertFalse(new File(MobiMirageGlobal.getAppWorkPath(), obb.getName()).exists());
        assertFalse(game.initSucceeded);
    }

    /**
     * Logs in with the demo account through the login form and checks that the game's user info
     * carries the id, both names and the session's current token.
     */
    @Test
    public void loginWithMyIdReachesTheGameWithIdNameAndToken() throws Exception {
        startGame();
        loginWithMyId();
        assertEquals("demouser1", game.userInfo.getUser_ID());
        assertEquals("Demo User", game.userInfo.getUser_name());
        assertEquals("Demo User", game.userInfo.getNick_name());
        assertEquals(SessionManager.getInstance().getToken(), game.userInfo.getToken());
        assertFalse(game.userInfo.getToken().isEmpty());
        assertTrue(game.platform.isLogin());
    }

    @Test
    public void aLoginWithoutStoredCallbackIsOnlyLoggedTheNextLoginReportsTheStoredSession() throws Exception {
        startGame();
        // MiteRexSDK.login is called directly, not through the game's button, so the guest session
        // is created while game.userInfo stays null.
        MiteRexSDK.getInstance().login(game);
        quickLogin();
        String guest = SessionManager.getInstance().getUserId();
        assertTrue(guest.startsWith("guest"));
        assertNull(game.userInfo);
        assertFalse(game.platform.isLogin());

        game.loginButton.performClick();
        // No button is pressed here: the screen finishes on its own after login.check confirms the
        // stored session.
        finished(open());
        assertEquals(guest, game.userInfo.getUser_ID());
        assertEquals(SessionManager.getInstance().getToken(), last("login.check").get("token"));
        assertTrue(game.platform.isLogin());
    }

    @Test
    public void payShowsThePackageAndClosingReportsThePaymentResult() throws Exception {
        startGame();
        quickLoginFromGame();
        game.productInput.setText("pkg_gems_500");
        game.buyButton.performClick();
        LoginActivity pay = open();
        assertTrue(started.getBooleanExtra(LoginActivity.ARG_SHOW_PAYMENT, false));
        assertEquals("pkg_gems_500", started.getStringExtra(LoginActivity.ARG_PACKAGE_NAME));
        // The payment fragment is added after the screen starts, so it is awaited by its
        // class-name tag before the package info is read.
        TestEnv.await("the choose-payment screen", () -> pay.getSupportFragmentManager()
                .findFragmentByTag(ChoosePaymentTypeFragment.class.getName()) != null);
        assertEquals("pkg_gems_500", last("payment.packageInfo").get("packageId"));
        assertEquals("pkg_gems_500", pay.getCurrentPackageName());
        assertNotNull(pay.getPackageInfo());
        pay.findViewById(R.id.btnClose).performClick();
        finished(pay);
        assertTrue(ShadowLog.getLogsForTag("game").stream().anyMatch(l -> l.msg.equals("onPaymentResult:true")));
    }

    @Test
    public void enterGameSavesTheServerAndLogsTheRole() throws Exception {
        startGame();
        quickLoginFromGame();
        game.serverInput.setText("s7");
        game.roleInput.setText("Ninja Hero");
        // The count taken before the click lets awaitNew return only the request sent by this
        // enter-game.
        int before = TestEnv.requests("log.enterGame").size();
        game.enterGameButton.performClick();
        // The server id is already saved when the click returns, while the log request is sent
        // later and has to be awaited.
        assertEquals("s7", PrefsUtils.getString(game, "server_id", ""));
        Map<String, String> log = awaitNew("log.enterGame", before);
        assertEquals("Ninja Hero", log.get("character"));
        assertEquals("s7", log.get("serverId"));
        assertEquals(SessionManager.getInstance().getUserId(), log.get("userName"));
    }

    @Test
    public void lifecycleShowsAndHidesTheBubbleLogsOpenAndCloseAndTakesNewIntents() throws Exception {
        startGame();
        assertNull("no bubble before a login", window(BubbleLayout.class));
        quickLoginFromGame();
        assertNotNull(window(BubbleLayout.class));
        controller.pause();
        assertNull(window(BubbleLayout.class));
        List<Pair<String, Bundle>> events = ((MiteRexSdkApplication) app).getmFirebaseAnalytics().loggedEvents;
        // Clearing the recorded analytics events makes app_open from this resume the first entry.
        events.clear();
        controller.resume();
        assertNotNull(window(BubbleLayout.class));
        assertEquals("app_open", events.get(0).first);
        assertEquals(SessionManager.getInstance().getUserId(), events.get(0).second.getString("character"));

        Intent push = new Intent(game, GameActivity.class).putExtra("from", "push");
        controller.newIntent(push);
        assertSame(push, game.getIntent());

        int closes = logs("app_close").size();
        controller.pause().stop().destroy();
        TestEnv.await("app_close", () -> logs("app_close").size() > closes);
        // Asking for the bubble after destroy must add no overlay window.
        MiteRexServiceManager.getInstance().showBubble();
        assertNull("the bubble is recycled", window(BubbleLayout.class));
    }

    @Test
    public void logoutFromTheAccountScreenTellsTheGame() throws Exception {
        startGame();
        loginWithMyId();
        String token = SessionManager.getInstance().getToken();
        TestEnv.closeBanner();
        // the bubble's tap (a press under 150 ms of wall time, too tight for a loaded test JVM)
        MiteRexServiceManager.getInstance().onBubbleClick((BubbleLayout) window(BubbleLayout.class));
        // window finds the MenuItemParentView whose first TextView reads Settings among the
        // overlay views.
        window(MenuItemParentView.class, "Settings").performClick();
        LoginActivity settings = open();
        assertTrue(started.getBooleanExtra(LoginActivity.ARG_SHOW_SETTINGS, false));
        view(settings, R.id.btnAccount).performClick();
        view(settings, R.id.btnLogout).performClick();
        // The game learns of the logout while the settings screen is only finishing, without a
        // result being handed back through finished.
        assertTrue(game.loggedOut);
        assertFalse(game.platform.isLogin());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
        TestEnv.await("login.logout", () -> TestEnv.requests("login.logout").stream().anyMatch(r -> token.equals(r.get("token"))));
    }

    // ---- the game's side ----

    private File startGame() throws Exception {
        // Both the init flag and the login button are awaited, because the tests click that button
        // straight after startGame.
        TestEnv.setUp();
        File obb = TestEnv.writeObb("data/level1.txt", "level one");
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        TestEnv.await("initSuccess", () -> game.initSucceeded && game.loginButton != null);
        return obb;
    }

    private KPlatformInitCallback initCallback(boolean[] onUiThread, int index) {
        return new KPlatformInitCallback() {
            @Override
            public void initSuccess() {
                // Stores in the slot given by index whether the callback ran on the main thread.
                onUiThread[index] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onUserLogout() {
            }
        };
    }

    /** The SDK screen the game started last, built and shown. */
    private LoginActivity open() {
        // nextStarted takes the game's latest started intent; keeping it in started lets finished
        // return the result against the same intent.
        started = TestEnv.nextStarted(game);
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    /** Waits for the SDK screen to finish and hands its result to the game the way Android does. */
    private void finished(LoginActivity screen) {
        TestEnv.await("the SDK screen finishes", screen::isFinishing);
        // receiveResult delivers the screen's result code and intent to the game. Idling the main
        // looper then runs anything the game posted in response.
        shadowOf(game).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loginWithMyId() {
        game.loginButton.performClick();
        LoginActivity login = open();
        // The MyID button switches the screen to its user-name and password form; view waits for
        // each field to be shown before it is used.
        view(login, R.id.btnMyID).performClick();
        ((TextView) view(login, R.id.txtUserName)).setText("demouser1");
        ((TextView) view(login, R.id.txtPassword)).setText("demo-pass-1");
        view(login, R.id.btnLogin).performClick();
        finished(login);
    }

    private void quickLoginFromGame() {
        game.loginButton.performClick();
        quickLogin();
    }

    private void quickLogin() {
        LoginActivity login = open();
        view(login, R.id.btnQuickLogin).performClick();
        finished(login);
    }

    private static View view(Activity activity, int id) {
        // isShown also requires every parent to be visible, so a view is returned only once it can
        // actually be clicked.
        TestEnv.await("view " + id, () -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    /** The "please check network" dialog, waited for (a new one when another was shown before). */
    private static AlertDialog networkDialog(AlertDialog before) {
        // ProgressDialog is an AlertDialog subclass, so it is excluded. Comparing with before
        // keeps a retry from matching the dialog it replaced.
        TestEnv.await("the network dialog", () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d != before && d.isShowing();
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("please check network", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** A view of that type in the overlay windows (within their top views), with that text if given. */
    private View window(Class<? extends View> type, String... text) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Each top view held by the shadow window manager is searched in order, and the first
        // match is returned.
        for (View top : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View found = find(top, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Class<? extends View> type, String... text) {
        // With a text given, a view matches only when the first TextView found in it depth first
        // has exactly that text; with no text, the type alone decides.
        if (type.isInstance(view) && (text.length == 0 || find(view, TextView.class) != null
                && text[0].contentEquals(((TextView) find(view, TextView.class)).getText()))) {
            return view;
        }
        // The ViewGroup check sits in the loop condition, so a leaf that does not match falls
        // through to return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<Map<String, String>> logs(String type) {
        // log.submit requests carry a type field, and filtering on it separates records such as
        // app_start and app_close.
        return TestEnv.requests("log.submit").stream().filter(r -> type.equals(r.get("type")))
                .collect(java.util.stream.Collectors.toList());
    }

    /**
     * Polls until the action has more requests than before, then returns the newest one.
     */
    private static Map<String, String> awaitNew(String action, int before) {
        TestEnv.await(action, () -> TestEnv.requests(action).size() > before);
        return last(action);
    }

    private static Map<String, String> last(String action) {
        List<Map<String, String>> all = TestEnv.requests(action);
        // Returns the newest request for the action; when none was recorded, get(-1) throws an
        // IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }
}
