/*
 * Robolectric tests of what the SDK shows around a running game after login: the welcome toast and
 * floating bubble, the config banner and where each banner action leads, the information hub menu,
 * settings with the language switch and help links, the news dialog, and screens opened by bus
 * events. Each test gets its game from MailboxJobsTest.loggedInGame, or builds one itself once
 * TestEnv is set up. It then drives the UI through the shared helpers bubbleMenu, started,
 * overlays and await. It checks the LoginActivity each action launches by its request code and
 * ARG_ extra, or the dialog or overlay it shows.
 */
package com.miterex.sdk;

import static com.miterex.sdk.MailboxJobsTest.await;
import static com.miterex.sdk.MailboxJobsTest.bubbleMenu;
import static com.miterex.sdk.MailboxJobsTest.overlays;
import static com.miterex.sdk.MailboxJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.ServiceLocator;
import com.squareup.otto.Bus;
import com.miterex.sdk.model.event.ExitEvent;
import com.miterex.sdk.model.event.StateEvent;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.uisdk.account.ActiveAccountFragment;
import com.miterex.sdk.uisdk.account.ChangePasswordFragment;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.uisdk.dialog.HelpDialog;
import com.miterex.sdk.uisdk.dialog.LanguageDialog;
import com.miterex.sdk.uisdk.dialog.NewsDialog;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.extend.GetFreeGiftFragment;
import com.miterex.sdk.uisdk.extend.InformationFragment;
import com.miterex.sdk.uisdk.extend.NewsFragment;
import com.miterex.sdk.uisdk.extend.SettingFragment;
import com.miterex.sdk.uisdk.payment.history.GamePaymentHistoryFragment;
import com.miterex.sdk.uisdk.payment.history.MyCoinHistoryFragment;
import com.miterex.sdk.uisdk.promotion.history.PromotionHistory;
import com.miterex.sdk.uisdk.widget.BubbleLayout;
import com.miterex.sdk.uisdk.widget.MenuItemView;
import com.miterex.sdk.utils.PrefsUtils;
import com.telrorix.chakraninja.GameActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Hub jobs: banner and bubble after login, banner actions, information hub, settings/language/help, news, screens opened by events. */
@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {

    /**
     * Returns the back-stack name of the top entry, which the hub test compares with fragment
     * class names. The always-true await lets pending fragment transactions run before the count
     * is read. With an empty back stack, getBackStackEntryAt(-1) throws.
     */
    private static String topOf(LoginActivity activity) {
        TestEnv.await("the screen", () -> true);
        int n = activity.getSupportFragmentManager().getBackStackEntryCount();
        return activity.getSupportFragmentManager().getBackStackEntryAt(n - 1).getName();
    }

    /**
     * Reads the URL that Robolectric's WebView shadow last recorded for the dialog's R.id.webView,
     * so the dialog must contain that view.
     */
    private static String lastUrl(android.app.Dialog dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Covers the bubble's life with the game (removed on pause, added again on resume), the banner
     * that follows login, and a drag on the bubble.
     */
    @Test
    public void afterLoginBubbleWelcomeAndConfigBannerOpenItsScreen() throws Exception {
        ActivityController<GameActivity> controller = MailboxJobsTest.loggedInGame();
        GameActivity game = controller.get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(game.getString(R.string.login_success)));
        assertTrue(overlays().stream().anyMatch(v -> v instanceof BubbleLayout));
        controller.pause();
        assertFalse(overlays().stream().anyMatch(v -> v instanceof BubbleLayout));
        controller.resume();
        assertTrue(overlays().stream().anyMatch(v -> v instanceof BubbleLayout));

        TestEnv.await("the banner", () -> ShadowDialog.getLatestDialog() instanceof BannerDialog);
        BannerDialog banner = (BannerDialog) ShadowDialog.getLatestDialog();
        TestEnv.await("its image", () -> banner.findViewById(R.id.close_img_popup).getVisibility() == View.VISIBLE);
        // portrait: the 320x160 image gets a window half as high as wide
        assertEquals(banner.getWindow().getAttributes().width / 2, banner.getWindow().getAttributes().height);
        // With default true this reads false, so the flag is stored as false while the banner is
        // up; after the image click it reads true even with default false.
        assertFalse(PrefsUtils.getBoolean(game, "bubble_clickabke", true));
        // The config banner's action opens the promotion screen, request code 102, and the click
        // also closes the banner.
        banner.findViewById(R.id.image).performClick();
        started(game, 102, "ARG_SHOW_PROMOTION");
        assertFalse(banner.isShowing());
        assertTrue(PrefsUtils.getBoolean(game, "bubble_clickabke", false));

        // a quick drag of the bubble opens no menu
        View bubble = overlays().stream().filter(v -> v instanceof BubbleLayout).findFirst().get();
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 40, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 40, 0));
        // An always-true await only lets queued work run, so a menu opened by the touch would
        // already be attached.
        TestEnv.await("the drag", () -> true);
        // A plain LinearLayout among the overlays would be the bubble menu; none may appear.
        assertFalse(overlays().stream().anyMatch(v -> v.getClass() == android.widget.LinearLayout.class));
    }

    /**
     * Builds one BannerDialog per action on a freshly initialised game, with no login, and checks
     * where a click on its image leads.
     */
    @Test
    public void bannerActionsRouteToTheirScreens() throws Exception {
        // The image URL points at TestEnv's local server port so the dialog can load it; the close
        // icon turning visible marks the load.
        String image = "https://localhost:" + TestEnv.setUp().getPort() + "/img/b.png";
        TestEnv.writeObb("data/level1.txt", "level one");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        TestEnv.await("initSuccess", () -> game.initSucceeded);
        // Each row holds the banner action, the expected request code and the expected ARG_ extra;
        // a null code means no LoginActivity is expected. The path segments are passed on, so
        // "mail/1/m2" gives CATE_ID 1 and MESSAGE_ID m2, and "promotion_detail/p_lucky" gives
        // PROMOTION_ID p_lucky.
        String[][] routes = {{"payment", "105", "ARG_SHOW_COIN"}, {"user_edit", "109", "ARG_USER_INFO"},
                {"user_secret", "110", "ARG_SECRET_QUESTION"}, {"user_active", "108", "ARG_ACTIVE_ACCOUNT"},
                {"promotion_detail/p_lucky", "112", "ARG_OPEN_PROMOTION_NOTIFICATION"},
                {"mail/1/m2", "111", "ARG_OPEN_MAIL_NOTIFICATION"}, {"empty", null, null}, {"web_out", null, null}, {"nothing", null, null}};
        for (String[] route : routes) {
            // Clears the started-activity queue so that a start left by the previous row can't be
            // read for this one.
            shadowOf(game).clearNextStartedActivities();
            Banner banner = new Banner();
            banner.setImage(image);
            banner.setLink("https://localhost/news");
            banner.setAction(route[0]);
            BannerDialog dialog = new BannerDialog(game, null, banner);
            dialog.show();
            TestEnv.await("the image", () -> dialog.findViewById(R.id.close_img_popup).getVisibility() == View.VISIBLE);
            dialog.findViewById(R.id.image).performClick();
            assertFalse(route[0], dialog.isShowing());
            if (route[1] != null) {
                Intent intent = started(game, Integer.parseInt(route[1]), route[2]).getIntent();
                if (route[0].startsWith("mail")) {
                    assertEquals("1", intent.getStringExtra("CATE_ID"));
                    assertEquals("m2", intent.getStringExtra("MESSAGE_ID"));
                } else if (route[0].startsWith("promotion")) {
                    assertEquals("p_lucky", intent.getStringExtra("PROMOTION_ID"));
                }
            } else if (route[0].equals("empty")) {
                assertEquals("https://localhost/news", lastUrl(ShadowDialog.getLatestDialog()));
                ShadowDialog.getLatestDialog().dismiss();
            } else if (route[0].equals("web_out")) {
                Intent view = shadowOf(game).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals("https://localhost/news", view.getDataString());
            } else {
                assertNull(shadowOf(game).getNextStartedActivity());
            }
        }
    }

    @Test
    public void informationHubItemsOpenTheirScreens() throws Exception {
        GameActivity game = MailboxJobsTest.loggedInGame().get();
        bubbleMenu(game, R.string.information);
        LoginActivity activity = started(game, 107, "ARG_SHOW_INFORMATION");
        ViewGroup items = await(activity, InformationFragment.class).getView().findViewById(R.id.informationContainer);
        // Only MenuItemView children are collected, so menu.get(i) is the i-th menu entry whatever
        // other views the container holds.
        List<MenuItemView> menu = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof MenuItemView) {
                menu.add((MenuItemView) items.getChildAt(i));
            }
        }
        // The screens the first eight entries open, in order. Each click pushes a back-stack entry
        // named after its fragment class, which topOf reads.
        Class<?>[] screens = {ChangePasswordFragment.class, UpdateInformationFragment.class, ForgotPasswordFragment.class,
                GetFreeGiftFragment.class, NewsFragment.class, GamePaymentHistoryFragment.class, MyCoinHistoryFragment.class,
                PromotionHistory.class};
        for (int i = 0; i < screens.length; i++) {
            menu.get(i).performClick();
            assertEquals(screens[i].getName(), topOf(activity));
        }
        // The news entry's fragment is still found by its tag after later entries opened, and its
        // web view loaded the fan page.
        WebView news = activity.getSupportFragmentManager().findFragmentByTag(NewsFragment.class.getName()).getView().findViewById(R.id.webView);
        assertEquals("https://localhost/fanpage", shadowOf(news).getLastLoadedUrl());
        // Entry 8 opens the language dialog. Entry 9 logs out: the activity finishes, the session
        // is no longer logged in, and the game's loggedOut flag is set.
        menu.get(8).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LanguageDialog);
        ShadowDialog.getLatestDialog().dismiss();
        menu.get(9).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(com.miterex.sdk.internal.data.SessionManager.getInstance().isLoggedIn());
        assertTrue(game.loggedOut);
    }

    @Test
    public void settingsSwitchLanguageOfScreensHelpLinksAndRequests() throws Exception {
        GameActivity game = MailboxJobsTest.loggedInGame().get();
        // With language_id removed, the SDK's default language applies, which round 0 expects to
        // be "my". Round 1 runs after round 0 picked English.
        game.getSharedPreferences("PREF", 0).edit().remove("language_id").commit();
        // These arrays are indexed by round: the language code, the localized Account label and
        // the help URL, which carries ?lang=my only in round 0.
        String[] language = {"my", "en"};
        String[] account = {"အကောင့်", "Account"};
        String[] help = {"https://localhost/help/activate?lang=my", "https://localhost/help/activate"};
        for (int round = 0; round < 2; round++) {
            // Counting first means the mail box's request is the one at index sent, and its
            // language field must match the round.
            int sent = MailboxJobsTest.mine("message.category").size();
            bubbleMenu(game, R.string.mail_box);
            started(game, 106, "ARG_SHOW_MAIL_BOX");
            TestEnv.await("message.category", () -> MailboxJobsTest.mine("message.category").size() > sent);
            assertEquals(language[round], MailboxJobsTest.mine("message.category").get(sent).get("language"));

            bubbleMenu(game, R.string.setting);
            LoginActivity activity = started(game, 105, "ARG_SHOW_SETTINGS");
            assertEquals(language[round], activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
            Fragment settings = await(activity, SettingFragment.class);
            assertEquals(account[round], ((TextView) settings.getView().findViewById(R.id.btnAccount)).getText().toString());
            MailboxJobsTest.click(settings, R.id.btnAccount);
            // Account leads to ActiveAccountFragment, whose help link opens a HelpDialog on the
            // round's help URL.
            MailboxJobsTest.click(await(activity, ActiveAccountFragment.class), R.id.help_your_id);
            assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
            assertEquals(help[round], lastUrl(ShadowDialog.getLatestDialog()));
            ShadowDialog.getLatestDialog().dismiss();
            // Only round 0 switches: back to the settings screen, then its settings button, then
            // English in the dialog. The activity finishes and its locale becomes en, and round 1
            // repeats every check in English.
            if (round == 0) {
                activity.findViewById(R.id.btnBack).performClick();
                MailboxJobsTest.click(settings, R.id.btnSettings);
                ShadowDialog.getLatestDialog().findViewById(R.id.english).performClick();
                assertTrue(activity.isFinishing());
                assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
            }
        }
    }

    @Test
    public void newsEventShowsTheFanPage() throws Exception {
        GameActivity game = MailboxJobsTest.loggedInGame().get();
        // The news entry of the bubble menu shows a NewsDialog rather than starting an activity.
        bubbleMenu(game, R.string.news);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NewsDialog);
        assertEquals("https://localhost/fanpage", lastUrl(ShadowDialog.getLatestDialog()));
    }

    /**
     * A StateEvent on the bus starts nothing. An ExitEvent opens the information screen (107)
     * while the game lives. After destroy, the same event starts nothing more.
     */
    @Test
    public void anEventOpensItsScreenUntilTheGameIsDestroyed() throws Exception {
        TestEnv.setUp();
        TestEnv.writeObb("data/level1.txt", "level one");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        TestEnv.await("initSuccess", () -> game.initSucceeded);
        Bus bus = ServiceLocator.getBus();
        bus.post(new StateEvent());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        bus.post(new ExitEvent());
        started(game, 107, "ARG_SHOW_INFORMATION");
        controller.pause().stop().destroy();
        bus.post(new ExitEvent());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
