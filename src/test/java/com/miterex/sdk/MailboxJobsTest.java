/*
 * Drives the SDK's mailbox end to end under Robolectric. loggedInGame starts the game, waits for
 * init, registers a new MyID through the login screens and hands the login result back to the
 * game, so each test starts logged in. The mailbox is reached in one of two ways: bubbleMenu finds
 * the floating bubble among the window manager's views and taps its menu row, or a DataEvent is
 * posted on the SDK bus. Assertions read tab dots, list rows and the requests recorded by TestEnv.
 * The mine helper filters those requests by the current session's token, so calls from other
 * sessions do not count.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.ServiceLocator;
import com.miterex.sdk.model.event.DataEvent;
import com.miterex.sdk.model.event.ErrorEvent;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.uisdk.login.MyIDRegisterFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxMessageDetailFragment;
import com.miterex.sdk.uisdk.widget.BubbleLayout;
import com.miterex.sdk.uisdk.widget.MenuItemParentView;
import com.telrorix.chakraninja.GameActivity;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Mailbox jobs: the mailbox from the bubble (tabs, unread dots, paging, detail read), a message from "mail/<cate>/<msg>". */
@RunWith(RobolectricTestRunner.class)
public class MailboxJobsTest {
    /**
     * Counter added to each generated user name, so two registrations in the same millisecond
     * still get different names.
     */
    private static int users;
    /** The MyID loggedInGame registered last. */
    static String user;

    /** The game started and inited, a fresh MyID registered through the SDK's screens and the result handed back. */
    static ActivityController<GameActivity> loggedInGame() throws Exception {
        TestEnv.setUp();
        // The image memory cache is a singleton, so it is cleared here to keep images loaded by an
        // earlier test out of this one.
        com.miterex.sdk.internal.image.MemoryCache.getInstance().clear();
        TestEnv.writeObb("data/level1.txt", "level one");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // Login is tried only once TestEnv.await has seen the game's initSucceeded flag set.
        TestEnv.await("initSuccess", () -> game.initSucceeded);
        game.loginButton.performClick();
        // The intent the game started is kept: it builds the LoginActivity here, and receiveResult
        // takes it again below so the game can match the result to its request.
        Intent intent = TestEnv.nextStarted(game);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        click(await(login, LoginFragment.class), R.id.btnRegister);
        View form = await(login, MyIDRegisterFragment.class).getView();
        // The name is built from the clock modulo 1,000,000 plus the counter. For example, at
        // 1700000123456 ms with users at 0 it is "mail1234560".
        user = "mail" + System.currentTimeMillis() % 1000000 + (users++);
        ((EditText) form.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) form.findViewById(R.id.txtPassword)).setText("secret-pass");
        ((EditText) form.findViewById(R.id.txtRePassword)).setText("secret-pass");
        form.findViewById(R.id.btnRegister).performClick();
        // Registration ends with LoginActivity finishing, and only then are its result code and
        // intent read.
        TestEnv.await("the login result", login::isFinishing);
        // Robolectric does not deliver a finished activity's result on its own, so the result is
        // passed to the game by hand, together with the intent that started it.
        shadowOf(game).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The game's userInfo becomes non-null once it has handled the result, which marks the end
        // of login.
        TestEnv.await("onLoggedIn", () -> game.userInfo != null);
        return controller;
    }

    /** Builds the LoginActivity the game was asked to start, after checking its request code and flag. */
    static LoginActivity started(GameActivity game, int requestCode, String flag) {
        // Takes the next activity the game started for a result. It fails unless that activity is
        // LoginActivity with this request code and this boolean extra set to true.
        ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        assertTrue(flag, next.intent.getBooleanExtra(flag, false));
        return Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
    }

    /** The fragment of that class once its view exists. */
    static <F extends Fragment> F await(LoginActivity activity, Class<F> type) {
        // Polls until a fragment tagged with the full class name exists and has a view, because
        // the fragment is looked up by that tag.
        TestEnv.await(type.getSimpleName(), () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.getView() != null;
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
        // An always-true await, used as a pause so that whatever TestEnv.await processes between
        // checks runs once after the click.
        TestEnv.await("the click", () -> true);
    }

    /** Views in windows the app added (activities, dialogs, the bubble and its menu). */
    static List<View> overlays() {
        // Robolectric's window manager shadow lists every view added to it, and the bubble and its
        // menu windows are searched among these.
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Closes the banner that follows the login (the bubble takes no taps while it shows), taps the bubble and its row. */
    static void bubbleMenu(GameActivity game, int title) {
        TestEnv.closeBanner();
        // get() throws if no BubbleLayout window exists, which fails the test.
        View bubble = overlays().stream().filter(v -> v instanceof BubbleLayout).findFirst().get();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and the same point (1,1), with no move between
        // them, form a tap.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        TestEnv.await("the tap", () -> true);
        // The menu appears after the tap, so the overlays are listed again. Only the direct
        // children of each window root are checked for a menu row.
        for (View window : overlays()) {
            for (int i = 0; window instanceof ViewGroup && i < ((ViewGroup) window).getChildCount(); i++) {
                View row = ((ViewGroup) window).getChildAt(i);
                if (row instanceof MenuItemParentView && game.getString(title).equals(
                        ((TextView) row.findViewById(R.id.menuTitle)).getText().toString())) {
                    row.performClick();
                    return;
                }
            }
        }
        // Reached only when no window holds a menu row whose title equals the string resource.
        throw new AssertionError("no menu row " + game.getString(title));
    }

    private static View tab(MailBoxFragment box, int i) {
        // The tab strip's first child holds the tab views, so tab i is that child's i-th child.
        return ((ViewGroup) ((ViewGroup) box.getView().findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(i);
    }

    private static FragmentStatePagerAdapter pages(MailBoxFragment box) {
        return (FragmentStatePagerAdapter) ((ViewPager) box.getView().findViewById(R.id.viewPager)).getAdapter();
    }

    private static ListView list(MailBoxFragment box, int page) {
        // Waits until the pager has created more than page child fragments and the list in
        // fragment number page has an adapter. The index assumes the child fragments are kept in
        // page order.
        TestEnv.await("page " + page, () -> box.getChildFragmentManager().getFragments() != null
                && box.getChildFragmentManager().getFragments().size() > page
                && ((ListView) box.getChildFragmentManager().getFragments().get(page).getView()
                .findViewById(R.id.listViewGiftCode)).getAdapter() != null);
        return box.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.listViewGiftCode);
    }

    /** What the backend received with this "do" from the session now logged in. */
    static List<Map<String, String>> mine(String action) {
        // Requests are matched on their "token" parameter against the session token, so only calls
        // made by the user now logged in are counted.
        String token = com.miterex.sdk.internal.data.SessionManager.getInstance().getToken();
        return TestEnv.requests(action).stream().filter(r -> token.equals(r.get("token"))).collect(Collectors.toList());
    }

    private static List<String> orders(String category) {
        // Returns the "order" parameter of each message.getList request for one category, in the
        // order they were sent. The first page is expected as "" and the next as "1".
        return mine("message.getList").stream().filter(r -> category.equals(r.get("categoryId")))
                .map(r -> r.get("order")).collect(Collectors.toList());
    }

    private static String readDots(ListView list) {
        StringBuilder dots = new StringBuilder();
        // The adapter also counts footer views, but they are not messages, so they are left out.
        // Each row is built fresh by getView and gives 'o' if its read dot is visible, '-'
        // otherwise; "-oo" means the first of three rows is read.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            dots.append(list.getAdapter().getView(i, null, list).findViewById(R.id.readDot).getVisibility() == View.VISIBLE ? 'o' : '-');
        }
        return dots.toString();
    }

    private static MailBoxFragment openMailbox(GameActivity game) {
        bubbleMenu(game, R.string.mail_box);
        // The mailbox screen must come from a LoginActivity started with request code 106 and
        // ARG_SHOW_MAIL_BOX set.
        return await(started(game, 106, "ARG_SHOW_MAIL_BOX"), MailBoxFragment.class);
    }

    @Test
    public void mailboxShowsUnreadTabsPagesToTheEndAndMarksAMessageRead() throws Exception {
        GameActivity game = loggedInGame().get();
        // a category with an empty id gets neither page nor tab
        JSONArray categories = ((JSONObject) ReflectionHelpers.getField(TestEnv.backend(), "data")).getJSONArray("messageCategories");
        // The backend's data is changed while holding the backend's lock, so it does not change in
        // the middle of a request being answered.
        synchronized (TestEnv.backend()) {
            categories.put(new JSONObject("{id: '', name: 'No id', active: '0', messages: []}"));
        }
        MailBoxFragment box;
        try {
            box = openMailbox(game);
            // Once message.category has been requested, the finally block removes the empty-id
            // category again, even if opening failed. Index 2 is the third entry, the one put
            // above.
            TestEnv.await("message.category", () -> !mine("message.category").isEmpty());
        } finally {
            synchronized (TestEnv.backend()) {
                categories.remove(2);
            }
        }
        ListView news = list(box, 0);
        // The strip holds only two tabs, because the empty-id category added above got none.
        assertEquals(2, ((ViewGroup) tab(box, 0).getParent()).getChildCount());
        assertEquals("News", ((TextView) tab(box, 0).findViewById(R.id.tabTitle)).getText().toString());
        assertEquals("Gifts", ((TextView) tab(box, 1).findViewById(R.id.tabTitle)).getText().toString());
        assertEquals(View.VISIBLE, tab(box, 0).findViewById(R.id.redDot).getVisibility());
        assertEquals(View.VISIBLE, tab(box, 1).findViewById(R.id.redDot).getVisibility());
        assertEquals("ooo", readDots(news));
        // The footer goes away once paging has reached the end. By then the news category has been
        // requested with order "" and then "1".
        TestEnv.await("the end of paging", () -> news.getFooterViewsCount() == 0);
        assertEquals(List.of("", "1"), orders("1"));
        // Scrolling to the last row after paging has ended must not ask for another page, so the
        // recorded orders stay the same.
        news.setSelection(2);
        TestEnv.await("more scrolling", () -> true);
        assertEquals(List.of("", "1"), orders("1"));

        View row = news.getAdapter().getView(0, null, news);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.messageTitle)).getText().toString());
        // Clicking the first row clears its dot at once, turning "ooo" into "-oo", and opens the
        // detail fragment in the same LoginActivity.
        news.performItemClick(row, 0, 0);
        assertEquals("-oo", readDots(news));
        MailBoxMessageDetailFragment detail = await((LoginActivity) box.getActivity(), MailBoxMessageDetailFragment.class);
        WebView web = detail.getView().findViewById(R.id.webView);
        TestEnv.await("the message", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Welcome to the game.</p>"));
        assertEquals("Welcome", ((TextView) detail.getView().findViewById(R.id.messageTitle)).getText().toString());
        TestEnv.await("message.read", () -> !mine("message.read").isEmpty());
        // The read request carries a JSON object that maps a category id to the ids of the
        // messages read, here category "1" to message m1.
        assertEquals("{\"1\":[\"m1\"]}", mine("message.read").get(0).get("message"));
    }

    @Test
    public void mailActionOpensTheMessageAndItsCategoryLosesTheUnreadDot() throws Exception {
        GameActivity game = loggedInGame().get();
        DataEvent event = new DataEvent();
        // The data follows the form mail/<category>/<message>: here category 2, message m4.
        event.setData("mail/2/m4");
        ServiceLocator.getBus().post(event);
        // Handling the event makes the game start LoginActivity with request code 111 and
        // ARG_OPEN_MAIL_NOTIFICATION set.
        LoginActivity activity = started(game, 111, "ARG_OPEN_MAIL_NOTIFICATION");
        MailBoxMessageDetailFragment detail = await(activity, MailBoxMessageDetailFragment.class);
        TestEnv.await("the message", () -> ((TextView) detail.getView().findViewById(R.id.messageTitle)).getText().length() > 0);
        assertEquals("Your gift", ((TextView) detail.getView().findViewById(R.id.messageTitle)).getText().toString());
        TestEnv.await("message.read", () -> !mine("message.read").isEmpty());
        assertEquals("{\"2\":[\"m4\"]}", mine("message.read").get(0).get("message"));

        // After an ErrorEvent is posted, the game is expected to start the mailbox screen with
        // request code 106.
        ServiceLocator.getBus().post(new ErrorEvent());
        MailBoxFragment box = await(started(game, 106, "ARG_SHOW_MAIL_BOX"), MailBoxFragment.class);
        TestEnv.await("the tabs", () -> tab(box, 1) != null);
        // Tapping the second tab moves the pager to page 1. That category's only message, m4, was
        // read above, so neither tab 1 nor its row shows a dot, while tab 0 keeps its dot.
        tab(box, 1).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) box.getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(View.VISIBLE, tab(box, 0).findViewById(R.id.redDot).getVisibility());
        assertEquals(View.GONE, tab(box, 1).findViewById(R.id.redDot).getVisibility());
        assertEquals("-", readDots(list(box, 1)));

        // the view rebuilt, the category answer again: it serves new pages, not the earlier ones
        Fragment first = pages(box).getItem(0);
        int sent = mine("message.category").size();
        // Detaching and then attaching the fragment rebuilds its view, which sends
        // message.category again. The next wait checks that the adapter now returns a different
        // first-page fragment.
        box.getFragmentManager().beginTransaction().detach(box).attach(box).commit();
        TestEnv.await("message.category", () -> mine("message.category").size() > sent);
        TestEnv.await("the new pages", () -> pages(box) != null && pages(box).getItem(0) != first && tab(box, 1) != null);
    }
}
