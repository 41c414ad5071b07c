/*
 * Drives the SDK's promotion screens end to end under Robolectric, each test logging in a freshly
 * registered user and then opening a screen. A screen opens by posting an SDK event on the service
 * bus and starting LoginActivity with the intent the game started in response. Tests then click or
 * type, and advance the main looper through until() until the expected fragment, dialog or request
 * appears. Results are checked against the texts shown, gathered by texts() in layout order with
 * "|" separators, and against the request parameters TestEnv logged per action. login() records
 * baseline request counts so assertions can count only the requests made after it.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.miterex.backend.BackendServer;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.HttpClient;
import com.miterex.sdk.internal.ServiceLocator;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.event.BaseEvent;
import com.miterex.sdk.model.event.ReferrerEvent;
import com.miterex.sdk.model.event.StartEvent;
import com.miterex.sdk.model.request.PromotionConditionRequest;
import com.miterex.sdk.model.request.ReferenceCodeRequest;
import com.miterex.sdk.model.request.RegisterRequest;
import com.miterex.sdk.model.res.ReferenceCodeRes;
import com.miterex.sdk.model.res.RegisterInfoRes;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.dialog.PromotionCodeDialog;
import com.miterex.sdk.uisdk.dialog.RewardDialog;
import com.miterex.sdk.uisdk.extend.GetFreeGiftFragment;
import com.miterex.sdk.uisdk.extend.InformationFragment;
import com.miterex.sdk.uisdk.promotion.PromotionDetailFragment;
import com.miterex.sdk.uisdk.promotion.PromotionFragment;
import com.miterex.sdk.uisdk.promotion.PromotionLuckyWheelFragment;
import com.miterex.sdk.uisdk.promotion.PromotionMessageFragment;
import com.miterex.sdk.uisdk.promotion.WebPromotionFragment;
import com.miterex.sdk.uisdk.promotion.history.PromotionHistory;
import com.miterex.sdk.uisdk.widget.MenuItemView;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;
import com.telrorix.chakraninja.GameActivity;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The promotion jobs: each screen opened from the game the way the SDK opens it (an SDK event from the bubble,
 * banner or a notification starts LoginActivity), logged in as a fresh user of the backend stand-in, driven by
 * clicks and typed input, checked by what it shows of the stand-in's promotions (backend-data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {
    /**
     * Shared by every test in the run and only ever incremented, so together with the clock it
     * keeps registered user names distinct within and across tests.
     */
    private static int users;
    /**
     * Returned by TestEnv.setUp() on each login(); tests use it to switch the promotion list off
     * and on.
     */
    private BackendServer backend;
    private GameActivity game;
    /**
     * The LoginActivity most recently built by open(); shown(), back() and the started-intent
     * checks all act on it, so each open() replaces the screen they look at.
     */
    private LoginActivity screen;

    // ---- jobs ----

    /** Job 1 and the parse-to-screen shape: the list and the detail show the names and texts the server sent. */
    @Test
    public void listShowsTheEventsRefreshesAndOpensTheDetail() throws Exception {
        // login() must come first: it sets up the environment, the game and the session, and
        // resets the request baselines used below.
        login();
        open(new StartEvent());
        PromotionFragment list = shown(PromotionFragment.class);
        ListView rows = list.getView().findViewById(R.id.listPromotion);
        // The adapter is set asynchronously after promotion.getList answers, so both the null
        // check and the count of 5 are needed.
        until("the events", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        assertEquals("Facebook rewards|Like, share and invite for gifts|", texts(row(rows, 0)));
        assertEquals("Lucky wheel|Spin the wheel|", texts(row(rows, 4)));
        // Checks that rebinding a reused row replaces both texts: with the name cleared, only the
        // first event's description should remain.
        assertEquals("Like, share and invite for gifts|", rebound(rows, 0));
        TextView status = list.getView().findViewById(R.id.event_status);
        try {
            // The finally block turns promotions back on even if an assertion fails, so the
            // refresh after it and later tests see the normal list again.
            backend.setPromotionsOff(true);
            refresh(list);
            until("no events", () -> status.getVisibility() == View.VISIBLE);
            assertEquals("There are no events right now.\nPull down to refresh.", status.getText().toString());
            assertEquals(0, rows.getAdapter().getCount());
        } finally {
            backend.setPromotionsOff(false);
        }
        refresh(list);
        until("the events again", () -> rows.getAdapter().getCount() == 5 && status.getVisibility() == View.GONE);
        // Three requests are expected: one from opening the list and one from each refresh. With a
        // baseline of N the count goes N+1, N+2, N+3, so the difference is 3.
        assertEquals(3, TestEnv.requests("promotion.getList").size() - requestsBefore);

        // Taken before the tap so the wait below can tell the detail's own request from any
        // earlier promotion.detail request.
        int details = TestEnv.requests("promotion.detail").size();
        tap(rows, 0);
        PromotionDetailFragment detail = shown(PromotionDetailFragment.class);
        // the detail's request runs on its own thread: the one before it may still be the latest logged
        until("the detail request", () -> TestEnv.requests("promotion.detail").size() > details);
        assertEquals("p_social", last("promotion.detail").get("promotionId"));
        LinearLayout facebook = detail.getView().findViewById(R.id.fbPromotionContainer);
        // The three Facebook entries are added to the container only after the detail answer
        // arrives, so the test waits for them before reading texts.
        until("the facebook entries", () -> facebook.getChildCount() == 3);
        assertEquals("Like our fan page|Like the page to get a gift code|Like|Share the game|Share the game to get a gift code|"
                + "Share on facebook|Invite friends|Invite friends to get 50 gold|Invite friends|", texts(facebook));
    }

    /**
     * Job 2, Facebook entries, and the claim outcomes: a like and a share answered with a gift code open the gift
     * code screen (copy), an invite answered with a description only shows it, a second share is refused.
     */
    @Test
    public void facebookLikeShareAndInviteClaimWithTheirExtras() throws Exception {
        login();
        // A ReferrerEvent carrying a promotion id opens that promotion's detail directly, skipping
        // the list.
        open(referrer("p_social"));
        LinearLayout facebook = shown(PromotionDetailFragment.class).getView().findViewById(R.id.fbPromotionContainer);
        until("the facebook entries", () -> facebook.getChildCount() == 3);

        facebook.getChildAt(0).findViewById(R.id.fbLikeView).performClick();
        PromotionMessageFragment message = shown(PromotionMessageFragment.class);
        // The like's claim is the latest promotion.condition request once the message screen is
        // shown; its extra must carry the liked flag and the page URL with escaped slashes.
        Map<String, String> like = last("promotion.condition");
        assertEquals("fb_like/c_like", like.get("promotionId") + "/" + like.get("conditionId"));
        assertTrue(like.get("extra"), like.get("extra").contains("\"object_is_liked\":\"true\"")
                && like.get("extra").contains("\"object_id\":\"https:\\/\\/localhost\\/fanpage\""));
        TextView code = message.getView().findViewById(R.id.promotionMessage);
        assertTrue(code.getText().toString(), code.getText().toString().matches("Your gift code: LIKE-[0-9A-F]{8}"));
        TextView copy = message.getView().findViewById(R.id.btnCopyGifCode);
        copy.performClick();
        // "Your gift code: " is 16 characters, so substring(16) leaves just the code, which the
        // copy button must have placed on the clipboard.
        assertEquals(code.getText().toString().substring(16), clipboard());
        assertEquals("Giftcode copied", copy.getText().toString());
        // Returns to the detail, whose facebook container is still referenced by the next steps.
        back();

        facebook.getChildAt(1).findViewById(R.id.fbShareView).performClick();
        // The second request after the baseline is the share's claim: one from the like above plus
        // this one.
        until("the share's claim", () -> TestEnv.requests("promotion.condition").size() == conditionsBefore + 2);
        // The expected post id is built from the hex hashCode of the shared game link, the same
        // value the claim's extra must carry.
        assertEquals("{\"post_id\":\"fb-post-" + Integer.toHexString("https://localhost/game".hashCode()) + "\"}",
                last("promotion.condition").get("extra"));
        TextView shareCode = shown(PromotionMessageFragment.class).getView().findViewById(R.id.promotionMessage);
        assertTrue(shareCode.getText().toString().startsWith("Your gift code: SHARE-"));
        back();

        facebook.getChildAt(2).findViewById(R.id.fbInviteView).performClick();
        // Unlike the like and share answers, the invite's answer has no gift code, so it appears
        // as a dialog rather than the message screen.
        until("the invite's answer", () -> dialog().equals("Promotion|50 gold were sent to your mailbox|OK|"));
        assertEquals("[{\"recipient_id\":\"fb-friend-" + Integer.toHexString("Come and play".hashCode()) + "\"}]",
                last("promotion.condition").get("extra"));
        // Dismissed so dialog() returns "" until the next dialog appears, rather than matching
        // this one again.
        ShadowDialog.getLatestDialog().dismiss();

        // The same share is claimed a second time; the server refuses it and the refusal notice
        // must appear while the detail stays visible.
        facebook.getChildAt(1).findViewById(R.id.fbShareView).performClick();
        until("the refusal", () -> dialog().equals("Notice|gift already received|OK|"));
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag(PromotionDetailFragment.class.getName()).isVisible());
    }

    /** Job 2, user reference code: the code dialog ignores an empty code, shows a refusal, accepts another user's code. */
    @Test
    public void referenceCodeDialogClaimsWithAnotherUsersCode() throws Exception {
        login();
        // The friend's invite code is fetched with a second user's token, so the code belongs to a
        // different user than the one logged in.
        String friendsCode = new ReferenceCodeRes(HttpClient.getInstance().sendQuery(new ReferenceCodeRequest(register()))).getCode();
        open(new StartEvent());
        ListView events = shown(PromotionFragment.class).getView().findViewById(R.id.listPromotion);
        until("the events", () -> events.getAdapter() != null);
        tap(events, 1);
        View detail = shown(PromotionDetailFragment.class).getView();
        ListView codes = detail.findViewById(R.id.listView);
        until("the code entries", () -> codes.getAdapter() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnFreeGifts).getVisibility());
        assertEquals("Enter an invite code|", texts(row(codes, 0)));

        // Three inputs in turn: an empty code, an unknown code and the friend's code. Each
        // iteration reopens the dialog by tapping the first entry.
        for (String typed : new String[]{"", "NOCODE00", friendsCode}) {
            tap(codes, 0);
            Dialog input = ShadowDialog.getLatestDialog();
            assertTrue(input instanceof PromotionCodeDialog && input.isShowing());
            assertEquals("Enter an invite code|Both of you get a gift code|Confirm|", texts(input.getWindow().getDecorView()));
            ((EditText) input.findViewById(R.id.inputCode)).setText(typed);
            // Counted before confirming so the empty-code case can prove that no claim request was
            // sent.
            int sent = TestEnv.requests("promotion.condition").size();
            input.findViewById(R.id.confirm).performClick();
            // An empty code keeps the dialog open and sends nothing; the test closes the dialog
            // itself so the next iteration opens a new one.
            if (typed.isEmpty()) {
                assertTrue(input.isShowing());
                assertEquals(sent, TestEnv.requests("promotion.condition").size());
                input.dismiss();
            } else {
                // Only the friend's code is accepted; "NOCODE00" gets the server's refusal. Both
                // are sent as promotion invite_code, condition c_code, with the typed code in the
                // extra.
                String answer = typed.equals(friendsCode) ? "Invite code accepted" : "invalid invite code";
                until(answer, () -> dialog().equals("Notice|" + answer + "|OK|"));
                assertEquals("invite_code/c_code/{\"referenceCode\":\"" + typed + "\"}", last("promotion.condition").get("promotionId")
                        + "/" + last("promotion.condition").get("conditionId") + "/" + last("promotion.condition").get("extra"));
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
    }

    /** Job 2, cross-game: install starts one download; the installed game opens from its row, then the claim marks it "Open". */
    @Test
    public void crossGameStartsTheInstallOnceAndClaims() throws Exception {
        login();
        ListView apps = games();
        View row = row(apps, 0);
        assertEquals("Demo Puzzle|Install and open Demo Puzzle|Hot|Download|", texts(row));
        // Cleared so the next started activity can only be one started by the click below.
        shadowOf(screen).clearNextStartedActivities();
        row.findViewById(R.id.promotionAction).performClick();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://localhost/apk/demo-puzzle.apk", install.getAction() + " " + install.getData());
        // A second started activity would mean the download was launched twice; the screen must
        // also finish after starting it.
        assertNull("started twice", shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());

        // the promoted game installed: its row opens it, which makes the gift claimable
        ComponentName puzzle = new ComponentName("com.example.demopuzzle", "com.example.demopuzzle.Main");
        ShadowPackageManager pm = shadowOf(screen.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = puzzle.getPackageName();
        pm.installPackage(game);
        pm.addActivityIfNotPresent(puzzle);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(puzzle, launcher);
        // games() reopens the detail so the row is bound again with the package now installed.
        ListView installed = games();
        View play = row(installed, 0);
        assertTrue(texts(play).endsWith("|Open|"));
        // uninstalled, the game's row (its view reused) offers the download again
        pm.removePackage(puzzle.getPackageName());
        // Rebinding the same row view after removal must switch the button back to "Download", so
        // a reused view does not keep the installed state.
        assertTrue(texts(installed.getAdapter().getView(0, play, installed)).endsWith("|Download|"));
        // Reinstalled so the click below opens the game rather than downloading it.
        pm.installPackage(game);
        play.findViewById(R.id.promotionAction).performClick();
        assertEquals(puzzle, shadowOf(screen).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());

        // After the game was opened, reopening the list shows the gift as claimable.
        ListView again = games();
        View claimRow = row(again, 0);
        assertTrue(texts(claimRow).endsWith("|Claimed Gift|"));
        claimRow.findViewById(R.id.promotionAction).performClick();
        // Cleared after the claim click so the final null check only counts activities started by
        // the last click.
        shadowOf(screen).clearNextStartedActivities();
        until("the claim", () -> dialog().equals("Promotion|Your Demo Puzzle gift was sent to your mailbox|OK|"));
        assertEquals("cross_puzzle", last("promotion.claim").get("promotionId"));
        // Pressing the dialog's action button closes the claim dialog; the row is bound again
        // afterwards and should now read "Open".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionDialog).performClick();
        View open = row(again, 0);
        assertTrue(texts(open).endsWith("|Open|"));
        open.findViewById(R.id.promotionAction).performClick();
        assertEquals(puzzle, shadowOf(screen).getNextStartedActivity().getComponent());
        // Exactly one activity must be started by the "Open" click.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Opens the cross-game promotion's list of games. */
    private ListView games() {
        // Each call opens a new LoginActivity and replaces screen, so earlier row views belong to
        // the previous screen.
        open(referrer("p_games"));
        ListView list = shown(PromotionDetailFragment.class).getView().findViewById(R.id.listView);
        until("the games", () -> list.getAdapter() != null);
        return list;
    }

    /** Handler routing: each promotion of the list opens the part of the detail its handler names. */
    @Test
    public void eachHandlerOpensItsScreen() throws Exception {
        login();
        open(new StartEvent());
        ListView events = shown(PromotionFragment.class).getView().findViewById(R.id.listPromotion);
        until("the events", () -> events.getAdapter() != null);
        // Expected result per list position: a filled Facebook container, or the simple class name
        // of the adapter set on the detail's list view.
        String[] shows = {"fbPromotionContainer", "listView RefCodeAdapter", "listView PromotionAppAdapter",
                "listView PromotionAdapter", "listView PromotionAdapter"};
        for (int i = 0; i < 5; i++) {
            tap(events, i);
            View detail = shown(PromotionDetailFragment.class).getView();
            ListView entries = detail.findViewById(R.id.listView);
            LinearLayout facebook = detail.findViewById(R.id.fbPromotionContainer);
            // Either result can appear, so the wait accepts whichever the handler fills.
            until("the entries", () -> entries.getAdapter() != null || facebook.getChildCount() > 0);
            assertEquals(shows[i], entries.getAdapter() == null ? "fbPromotionContainer"
                    : "listView " + entries.getAdapter().getClass().getSimpleName());
            // Positions 3 and 4 open a further screen from their first entry; back() runs once for
            // that screen here and once more at the end of the loop for the detail.
            if (i == 3) {
                assertEquals("Welcome gift|Log in to get 100 gold|", texts(row(entries, 0)));
                assertEquals("Log in to get 100 gold|", rebound(entries, 0));
                tap(entries, 0);
                View web = shown(WebPromotionFragment.class).getView();
                assertEquals("Welcome gift", ((TextView) web.findViewById(R.id.title)).getText().toString());
                // The WebView's shadow reports the URL the web promotion loaded for its entry.
                assertEquals("https://localhost/events/welcome", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
                back();
            } else if (i == 4) {
                tap(entries, 0);
                View wheel = shown(PromotionLuckyWheelFragment.class).getView();
                until("the wheel", () -> texts(wheel).equals("Daily lucky wheel|Spin: 2|"));
                back();
            }
            back();
        }
    }

    /** Job 3: each spin asks the server and stops on its gift, then shows it and the rounds left; none left: not available. */
    @Test
    public void luckyWheelSpinsToTheServersGiftUntilNoRoundsAreLeft() throws Exception {
        login();
        open(referrer("p_lucky"));
        View wheel = shown(PromotionLuckyWheelFragment.class).getView();
        View spin = wheel.findViewById(R.id.LuckyWheel);
        until("the wheel", () -> texts(wheel).equals("Daily lucky wheel|Spin: 2|"));
        // Each row is {gift, expected wheel rotation rounded to whole units, rounds left}. Two
        // spins use up the two rounds shown when the wheel opens.
        String[][] spins = {{"10 gold", "0", "1"}, {"1 gem", "240", "0"}};
        for (String[] s : spins) {
            spin.performClick();
            until("the gift " + s[0], () -> dialog().equals("Daily lucky wheel|You won " + s[0] + "|OK|"));
            assertEquals("lucky_round_daily/c_wheel/", last("promotion.condition").get("promotionId") + "/"
                    + last("promotion.condition").get("conditionId") + "/" + last("promotion.condition").get("extra"));
            // The rotation is read reflectively from the wheel view after the spin animation has
            // run, since until() advances the looper clock.
            assertEquals(s[1], String.valueOf(Math.round((Float) ReflectionHelpers.getField(spin, "rotation"))));
            assertEquals("Daily lucky wheel|Spin: " + s[2] + "|", texts(wheel));
            ShadowDialog.getLatestDialog().dismiss();
        }
        spin.performClick();
        until("not available", () -> dialog().equals("Notice|No spins are available right now.|OK|"));
        // Still only two condition requests: the third tap, with no rounds left, sends nothing and
        // only shows the notice.
        assertEquals(2, TestEnv.requests("promotion.condition").size() - conditionsBefore);
        ShadowDialog.getLatestDialog().dismiss();

        // Reopened on a new screen: the count of 0 must come from the server, not from the
        // previous fragment's state.
        open(referrer("p_lucky"));
        View reopened = shown(PromotionLuckyWheelFragment.class).getView();
        until("the wheel", () -> texts(reopened).equals("Daily lucky wheel|Spin: 0|"));
        reopened.findViewById(R.id.LuckyWheel).performClick();
        until("not available", () -> dialog().equals("Notice|No spins are available right now.|OK|"));
        assertEquals(2, TestEnv.requests("promotion.condition").size() - conditionsBefore);
    }

    /** Job 4: after login the SDK claims login.check's promotion and shows the reward dialog on the game. */
    @Test
    public void rewardDialogAfterLogin() throws Exception {
        String user = login();
        // Clicking the game's login button makes the SDK start LoginActivity; that intent is taken
        // from the game's started activities.
        game.loginButton.performClick();
        Intent start = TestEnv.nextStarted(game);
        LoginActivity check = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        // a new user lacks phone and e-mail: login.check asks for them; closing that screen returns the login
        shown(check, UpdateInformationFragment.class);
        check.findViewById(R.id.btnClose).performClick();
        until("login.check", () -> check.isFinishing());
        // Passing the finished activity's result back to the game is what triggers the SDK's
        // post-login promotion claim.
        shadowOf(game).receiveResult(start, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        // the banner after login may show over it
        until("the reward", () -> TestEnv.shownDialog(RewardDialog.class) != null);
        Map<String, String> claim = last("promotion.condition");
        assertEquals("welcome_gift/c_welcome", claim.get("promotionId") + "/" + claim.get("conditionId"));
        assertTrue(claim.get("extra").startsWith("{\"channel\":"));
        String shown = texts(TestEnv.shownDialog(RewardDialog.class).getWindow().getDecorView());
        assertTrue(shown, shown.contains(user + "|") && shown.contains("Welcome gift: 100 gold|"));
    }

    /** Job 5: the information hub's free gifts show the user's invite code, copy it and share the server's message. */
    @Test
    public void freeGiftsShowCopyAndShareTheInviteCode() throws Exception {
        login();
        // Event type 8 opens the information hub; within it, menu item 9 opens free gifts and item
        // 8 opens the history.
        open(event(8));
        menuItem(shown(InformationFragment.class), 9).performClick();
        View gifts = shown(GetFreeGiftFragment.class).getView();
        EditText code = gifts.findViewById(R.id.code);
        until("the code", () -> code.getText().length() > 0);
        // The code is filled asynchronously; once present it must be eight uppercase hex
        // characters.
        assertTrue(code.getText().toString().matches("[0-9A-F]{8}"));
        assertTrue(texts(gifts).startsWith("Free gifts|Invite your friends|Give your code to a friend: you both get a gift.|"));
        gifts.findViewById(R.id.btnCopyCode).performClick();
        assertEquals(code.getText().toString(), clipboard());
        gifts.findViewById(R.id.shareCode).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Sharing starts a chooser intent whose EXTRA_INTENT holds the actual send intent with the
        // message text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me in the game with my invite code " + code.getText(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Job 6: the history has one tab per promotion.historyTag, each listing promotion.history's first page. */
    @Test
    public void historyTabsListWhatTheUserReceived() throws Exception {
        login();
        // A direct Facebook invite claim for the user, with an empty recipient list, so that the
        // history has a record to list.
        HttpClient.getInstance().sendQuery(new PromotionConditionRequest("fb_invite", "c_invite", SessionManager.getInstance().getToken(), "[]"));
        open(event(8));
        menuItem(shown(InformationFragment.class), 8).performClick();
        View history = shown(PromotionHistory.class).getView();
        SlidingTabLayout tabs = history.findViewById(R.id.sliding_tabs);
        // Tab titles are collected in strip order, one per promotion.historyTag entry.
        until("the tabs", () -> texts(tabs).equals("Facebook rewards|Invite code|More games|Welcome gift|Lucky wheel|"));
        // the first two pages (tabs 0 and 1) load at once: the user's record, and an empty list
        until("the first pages", () -> texts(history).contains("Invite friends|") && texts(history).contains("Empty !|"));
        for (String tag : new String[]{"p_social", "p_invite"}) {
            // Each of the first two tabs' pages must have requested page 1 with limit 40 using the
            // current user's token.
            assertTrue(tag, TestEnv.requests("promotion.history").stream().anyMatch(p -> (p.get("promotionId") + " " + p.get("page")
                    + " " + p.get("limit")).equals(tag + " 1 40") && p.get("token").equals(SessionManager.getInstance().getToken())));
        }
        ((ViewGroup) tabs.getTabStrip()).getChildAt(3).performClick();
        until("the fourth tab", () -> ((ViewPager) history.findViewById(R.id.viewPager)).getCurrentItem() == 3);
        until("its page", () -> TestEnv.requests("promotion.history").stream().anyMatch(p -> p.get("promotionId").equals("p_welcome")
                && p.get("token").equals(SessionManager.getInstance().getToken())));
    }

    // ---- helpers ----

    private int requestsBefore, conditionsBefore;

    /** Starts the game and logs a fresh user in through the request MyIDRegisterFragment sends, stored as it stores it. */
    private String login() throws Exception {
        // TestEnv.setUp() runs on every login(), so each test starts from a fresh environment and
        // backend instance.
        backend = TestEnv.setUp();
        TestEnv.writeObb("data/level1.txt", "level one");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game's SDK initialisation finishes asynchronously; nothing that posts events or
        // sends requests may run before it.
        until("init", () -> game.initSucceeded);
        // The counter plus the clock keeps the name unique, so registration cannot collide with an
        // existing user.
        String name = "promo" + (++users) + System.currentTimeMillis();
        RegisterInfoRes res = new RegisterInfoRes(HttpClient.getInstance().sendQuery(new RegisterRequest(name, "pass-" + name)));
        SessionManager session = SessionManager.getInstance();
        // The session fields are filled from the registration answer, the way a successful
        // register would store them, so later SDK requests carry this user's token.
        session.setLoggedIn(true);
        session.setUserId(res.getUserInfo().getUserID());
        session.setToken(res.getToken());
        session.setUserInfoJson(res.getUserInfo().toString());
        session.setLoginType(1);
        // Read after registration, so the baselines exclude this login's own requests.
        requestsBefore = TestEnv.requests("promotion.getList").size();
        conditionsBefore = TestEnv.requests("promotion.condition").size();
        return name;
    }

    /** Another fresh user: its token. */
    private static String register() throws Exception {
        // Shares the counter with login(), so the friend's name never equals the logged-in user's.
        String name = "friend" + (++users) + System.currentTimeMillis();
        return new RegisterInfoRes(HttpClient.getInstance().sendQuery(new RegisterRequest(name, "pass-" + name))).getToken();
    }

    /** Posts an SDK event (as the bubble's menu, the banner or a notification do) and starts the screen the SDK asks for. */
    private void open(BaseEvent event) {
        ServiceLocator.getBus().post(event);
        // The event leads the SDK to start an activity from the game; that intent is what builds
        // the new screen. If nothing was started, TestEnv.nextStarted decides what happens.
        screen = Robolectric.buildActivity(LoginActivity.class, TestEnv.nextStarted(game)).setup().get();
    }

    /**
     * An anonymous event reporting only the given type, for screens whose event has no dedicated
     * class here.
     */
    private static BaseEvent event(final int type) {
        return new BaseEvent() {
            @Override
            public int getEventType() {
                return type;
            }
        };
    }

    private static ReferrerEvent referrer(String promotionId) {
        ReferrerEvent event = new ReferrerEvent();
        event.setReferrer(promotionId);
        return event;
    }

    private <F extends Fragment> F shown(Class<F> type) {
        return shown(screen, type);
    }

    /**
     * Fragments are looked up by tag equal to their class name. The wait also requires a view,
     * because callers read widgets from it at once.
     */
    private static <F extends Fragment> F shown(LoginActivity screen, Class<F> type) {
        until(type.getSimpleName(), () -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.isVisible() && f.getView() != null;
        });
        return type.cast(screen.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private void back() {
        screen.findViewById(R.id.btnBack).performClick();
        // A condition that is already true still runs one looper pass, because until() idles
        // before testing, so the back navigation is processed.
        until("back", () -> true);
    }

    private static void refresh(PromotionFragment list) {
        SwipeRefreshLayout pull = list.getView().findViewById(R.id.swipeRefreshLayout);
        // the pull gesture belongs to the support library: call the listener its release calls
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
    }

    private static MenuItemView menuItem(InformationFragment hub, int type) {
        ViewGroup items = hub.getView().findViewById(R.id.informationContainer);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Scans only the container's direct children and returns the first MenuItemView whose
            // type matches.
            if (items.getChildAt(i) instanceof MenuItemView && ((MenuItemView) items.getChildAt(i)).getType() == type) {
                return (MenuItemView) items.getChildAt(i);
            }
        }
        throw new AssertionError("no menu item " + type);
    }

    private static View row(ListView list, int position) {
        // Passing null as the convert view makes the adapter inflate and bind a fresh row view,
        // detached from the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Row i's texts in a reused view that showed it first without its description, row i's name then empty. */
    private static String rebound(ListView list, int i) {
        View view = row(list, i);
        Object item = list.getAdapter().getItem(i), content = ReflectionHelpers.getField(item, "content");
        String name = ReflectionHelpers.getField(item, "name");
        ReflectionHelpers.setField(item, "content", null);
        list.getAdapter().getView(i, view, list);
        ReflectionHelpers.setField(item, "content", content);
        ReflectionHelpers.setField(item, "name", "");
        // An empty name is skipped by collect(), so a correct rebind yields just "content|".
        String shown = texts(list.getAdapter().getView(i, view, list));
        ReflectionHelpers.setField(item, "name", name);
        return shown;
    }

    private static void tap(ListView list, int position) {
        // The row is passed as the clicked view and the position doubles as the item id.
        list.performItemClick(row(list, position), position, position);
    }

    private static Map<String, String> last(String action) {
        List<Map<String, String>> all = TestEnv.requests(action);
        // Throws if no request was logged for the action, since get(-1) is out of range.
        return all.get(all.size() - 1);
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Assumes a clip is present; a copy button that did nothing would surface here as an
        // exception rather than a mismatch.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The texts of the dialog showing last, or "". */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one; the isShowing check returns "" for it.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The visible texts under a view, each followed by "|". */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is GONE or INVISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews, so their texts count too; empty texts add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            // Depth-first, in child order, so the result follows the layout from top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper, its clock moving on (delayed posts, animations), until the condition holds. */
    private static void until(String what, BooleanSupplier condition) {
        // A wall-clock deadline of 20 seconds, separate from the looper's own clock, which idleFor
        // advances by 100 ms on each pass.
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Checked before the condition on each pass. The failure message includes the showing
            // dialog's texts, which usually explain an unexpected notice.
            assertTrue("timed out waiting for " + what + "; dialog: " + dialog(), System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads, such as the SDK's HTTP requests, time
                // to post their results to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }
}
