/*
 * Tests of the login flows that drive LoginActivity as MiteRexSDK.login launches it, type into its
 * real views and check both the result intent and the requests the local backend from TestEnv
 * received. Before each test, begin sets up TestEnv, a plain host activity and the SDK. Every
 * helper that logs in, out or opens a screen relies on the static host it sets. login launches
 * from the intent the SDK fired. shown waits until a fragment is visible and no progress dialog
 * runs. type and click act on it, notice reads and closes the message dialog, and finished waits
 * for the activity's result. Login types seen in SessionManager are 1 MyID, 2 MyChat, 3 Facebook
 * and 4 guest.
 */
package com.miterex.sdk;

import static com.miterex.sdk.TestEnv.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.facebook.login.LoginManager;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.HttpClient;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.request.ChangeSecretQaRequest;
import com.miterex.sdk.model.request.UpdateInfoRequest;
import com.miterex.sdk.uisdk.account.ChangePasswordFragment;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.uisdk.dialog.QuestionDialog;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.uisdk.login.MyChatEmailLoginFragment;
import com.miterex.sdk.uisdk.login.MyChatLoginFragment;
import com.miterex.sdk.uisdk.login.MyChatLoginPhoneFragment;
import com.miterex.sdk.uisdk.login.MyIDLoginFragment;
import com.miterex.sdk.uisdk.login.MyIDRegisterFragment;
import java.util.List;
import java.util.Map;
import com.miterex.backend.BackendServer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Login jobs (issue 9, jobs 1-7): LoginActivity started as MiteRexSDK starts it, real input, the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The activity the SDK is initialised on and from which login and logout are called; replaced
     * before every test.
     */
    static Activity host;

    @Before
    public void setUp() throws Exception {
        begin();
    }

    /** A fresh SDK initialised on a plain host activity, as the game does. */
    static void begin() throws Exception {
        // The order matters: the environment first, then a host to initialise the SDK on.
        TestEnv.setUp();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        MiteRexSDK.getInstance().initialize(host);
    }

    /**
     * Runs the activity's lifecycle up to resumed with the given intent.
     */
    static LoginActivity start(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** LoginActivity with one of its ARG_* routes. */
    static LoginActivity start(String arg) {
        return start(new Intent(host, LoginActivity.class).putExtra(arg, true));
    }

    /** MiteRexSDK.login: the session check on start. */
    static LoginActivity login() {
        MiteRexSDK.getInstance().login(host);
        // Building from the intent the SDK fired keeps whatever extras it put there.
        return start(TestEnv.nextStarted(host));
    }

    /** The fragment once it is shown and no request of the activity is running. */
    static <F extends Fragment> F shown(LoginActivity a, Class<F> type) {
        // The fragment is found by its class-name tag. The private progressDialog field is read by
        // reflection, so a screen isn't used while one of its requests is still running.
        TestEnv.await(type.getSimpleName(), () -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(type.getName());
            ProgressDialog p = ReflectionHelpers.getField(a, "progressDialog");
            return f != null && f.isVisible() && (p == null || !p.isShowing());
        });
        return type.cast(a.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** From a logged-out start: the login method screen, one of its buttons, the screen it opens. */
    static <F extends Fragment> F open(int button, Class<F> type) {
        LoginActivity a = login();
        click(shown(a, LoginFragment.class), button);
        return shown(a, type);
    }

    /** A page of the MyChat tabs. */
    static <F extends Fragment> F page(Fragment tabs, Class<F> type) {
        // Searches only the tab host's child fragments and fails the test if no page of that type
        // is there.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Types into the fragment's views: pairs of id and text. */
    static void type(Fragment f, Object... idText) {
        // Reads the arguments two at a time, an Integer view id then its text; for example type(f,
        // R.id.txtPassword, "x") fills one field. An odd count throws on the missing text.
        for (int i = 0; i < idText.length; i += 2) ((EditText) f.getView().findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
    }

    static int visibility(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility();
    }

    /** The message of the notice now shown; its button is pressed (or, without one, it is dismissed). */
    static String notice() {
        TestEnv.await("a notice", () -> shownNotice() != null);
        Dialog d = shownNotice();
        String text = ((TextView) d.findViewById(R.id.messageDialog)).getText().toString();
        View button = d.findViewById(R.id.btnActionDialog);
        // A visible action button is pressed so its handler runs; otherwise the dialog is only
        // dismissed. The always-true await after it lets the resulting work run.
        if (button.getVisibility() == View.VISIBLE) button.performClick(); else d.dismiss();
        TestEnv.await("the notice closed", () -> true);
        return text;
    }

    /** The newest notice still showing (a banner after an earlier login may have come after it). */
    private static Dialog shownNotice() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and skips dialogs that are no longer showing or aren't
        // MessageDialogs, such as a banner.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof MessageDialog && shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Picks a secret question in the QuestionDialog that the button opens. */
    static void pick(Fragment f, int button, int questionId) {
        click(f, button);
        // The newest dialog is the QuestionDialog the click opened. The await waits until every
        // adapter row is laid out, so getChildAt(i) is the view of item i; every row whose id
        // matches is clicked.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listQuestion);
        TestEnv.await("the questions", () -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((QuestionDialog.QuestionItem) list.getAdapter().getItem(i)).id == questionId) list.getChildAt(i).performClick();
        }
    }

    static Intent finished(Activity a) {
        TestEnv.await("the result", a::isFinishing);
        // The intent the activity passed to setResult, read once it is finishing.
        return shadowOf(a).getResultIntent();
    }

    static Map<String, String> last(String action) {
        List<Map<String, String>> all = requests(action);
        // The newest request of that action; with none recorded, get(-1) throws.
        return all.get(all.size() - 1);
    }

    static String fresh() {
        // Prefixes the base-36 nanoTime with "t", so names differ between calls and don't clash
        // with the seeded demouser1.
        return "t" + Long.toString(System.nanoTime(), 36);
    }

    static Intent register(String name, String password) {
        // Registers with the same password in both fields and returns the login result.
        MyIDRegisterFragment f = open(R.id.btnRegister, MyIDRegisterFragment.class);
        type(f, R.id.txtUserName, name, R.id.txtPassword, password, R.id.txtRePassword, password);
        click(f, R.id.btnRegister);
        return finished(f.getActivity());
    }

    static Intent myIdLogin(String name, String password) {
        MyIDLoginFragment f = open(R.id.btnMyID, MyIDLoginFragment.class);
        type(f, R.id.txtUserName, name, R.id.txtPassword, password);
        click(f, R.id.btnLogin);
        return finished(f.getActivity());
    }

    static Intent quickLogin() {
        LoginActivity a = login();
        click(shown(a, LoginFragment.class), R.id.btnQuickLogin);
        return finished(a);
    }

    static void logout() {
        MiteRexSDK.getInstance().logout(host, false);
    }

    @Test
    public void sessionCheckOnStart() throws Exception {
        BackendServer backend = TestEnv.backend();
        // a config whose banner and help links are null still loads: the login screen shows
        JSONObject config = ((JSONObject) ReflectionHelpers.getField(backend, "data")).getJSONObject("appConfig");
        Object banner = config.get("banner"), links = config.get("helperLinks");
        synchronized (backend) {
            config.put("banner", JSONObject.NULL).put("helperLinks", JSONObject.NULL);
        }
        try {
            shown(login(), LoginFragment.class);
        } finally {
            synchronized (backend) {
                config.put("banner", banner).put("helperLinks", links);
            }
        }

        int appInfo = requests("app.getInfo").size();
        Intent result = myIdLogin("demouser1", "demo-pass-1");
        // One MyID login sends app.getInfo exactly once.
        assertEquals(appInfo + 1, requests("app.getInfo").size());
        assertEquals(1, SessionManager.getInstance().getLoginType());
        assertEquals("demouser1", result.getStringExtra("MYID"));

        String token = SessionManager.getInstance().getToken();
        // With a stored session, login answers from login.check with the stored token and finishes
        // at once: ACTION_TYPE 101, RETURN_CODE 0 and the same MYID.
        result = finished(login());
        assertEquals(token, last("login.check").get("token"));
        assertEquals(101, result.getIntExtra("ACTION_TYPE", 0));
        assertEquals(0, result.getIntExtra("RETURN_CODE", -1));
        assertEquals("demouser1", result.getStringExtra("MYID"));

        // Under maintenance, the server's message is shown and the activity stays open;
        // maintenance is cleared in finally.
        backend.setMaintenance("Back at noon");
        try {
            LoginActivity a = login();
            TestEnv.await("the maintenance notice", () -> shownNotice() != null);
            assertEquals("Back at noon", ((TextView) shownNotice().findViewById(R.id.messageDialog)).getText().toString());
            assertFalse(a.isFinishing());
        } finally {
            backend.setMaintenance(null);
        }

        // A token the backend doesn't know is answered with -1504, which logs the session out and
        // brings back the login method screen.
        SessionManager.getInstance().setToken("expired-token");
        LoginActivity expired = login();
        TestEnv.await("the logout on -1504", () -> !SessionManager.getInstance().isLoggedIn());
        shown(expired, LoginFragment.class);
    }

    @Test
    public void sessionCheckOpensUpdateInfoWhenTheServerAsks() {
        register(fresh(), "pass-word-1");
        LoginActivity a = login();
        UpdateInformationFragment f = shown(a, UpdateInformationFragment.class);
        assertEquals("Phone - Please add your phone and e-mail", ((TextView) f.getView().findViewById(R.id.txtPhone)).getHint());
        assertFalse(a.isFinishing());
    }

    @Test
    public void overlayPermissionIsAskedThenTheStartGoesOn() {
        int appInfo = requests("app.getInfo").size();
        shown(grantOverlay(), LoginFragment.class);
        assertEquals(appInfo + 1, requests("app.getInfo").size());
        myIdLogin("demouser1", "demo-pass-1");
        assertEquals("demouser1", finished(grantOverlay()).getStringExtra("MYID"));
    }

    /** MiteRexSDK.login without the overlay permission: it is asked in this task (a new task answers a cancel at once), then granted. */
    static LoginActivity grantOverlay() {
        // The first check finds no permission, so LoginActivity asks for it with
        // OVERLAY_PERMISSION_REQ_CODE and without FLAG_ACTIVITY_NEW_TASK. Permission is then
        // granted and the result delivered; the await lets the activity recreate before it is
        // returned.
        ShadowSettings.setCanDrawOverlays(false);
        MiteRexSDK.getInstance().login(host);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, TestEnv.nextStarted(host)).setup();
        ShadowActivity.IntentForResult ask = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(LoginActivity.OVERLAY_PERMISSION_REQ_CODE, ask.requestCode);
        assertEquals(0, ask.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(c.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
        TestEnv.await("the recreated activity", () -> true);
        return c.get();
    }

    @Test
    public void myIdLoginChecksInputAndLocksOutAfterFailures() {
        MyIDLoginFragment f = open(R.id.btnMyID, MyIDLoginFragment.class);
        // The three input errors are caught before any request: empty MyID, 65 characters against
        // a limit of 64, and a 5-character password against a minimum of 6. The unchanged count of
        // login.miterex requests proves it.
        int sent = requests("login.miterex").size();
        click(f, R.id.btnLogin);
        assertEquals("Please enter your MyID.", notice());
        type(f, R.id.txtUserName, "x".repeat(65), R.id.txtPassword, "pass-word-1");
        click(f, R.id.btnLogin);
        assertEquals("MyID must have at most 64 characters.", notice());
        type(f, R.id.txtUserName, fresh(), R.id.txtPassword, "12345");
        click(f, R.id.btnLogin);
        assertEquals("Password must have at least 6 characters.", notice());
        assertEquals(sent, requests("login.miterex").size());

        type(f, R.id.txtPassword, "wrong-pass");
        // Wrong passwords on attempts 1 to 4 get the server's message; the fifth gets the
        // 60-second lockout, and no session is created.
        for (int i = 1; i < 5; i++) {
            click(f, R.id.btnLogin);
            assertEquals("wrong user name or password", notice());
        }
        click(f, R.id.btnLogin);
        assertEquals("Too many failed attempts. Please try again in 60 seconds.", notice());
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void registerMyId() {
        // Checks in order too short, not only letters and digits, passwords that differ, and a
        // taken name; each gives its notice and the screen stays open.
        MyIDRegisterFragment f = open(R.id.btnRegister, MyIDRegisterFragment.class);
        type(f, R.id.txtUserName, "abc", R.id.txtPassword, "pass-word-1", R.id.txtRePassword, "pass-word-1");
        click(f, R.id.btnRegister);
        assertEquals("MyID must have at least 6 characters.", notice());
        type(f, R.id.txtUserName, "abc_def");
        click(f, R.id.btnRegister);
        assertEquals("MyID may contain only letters and digits.", notice());
        String name = fresh();
        type(f, R.id.txtUserName, name, R.id.txtRePassword, "pass-word-2");
        click(f, R.id.btnRegister);
        assertEquals("The passwords do not match.", notice());
        type(f, R.id.txtUserName, "demouser1", R.id.txtRePassword, "pass-word-1");
        click(f, R.id.btnRegister);
        assertEquals("user name already taken", notice());

        // Spaces around the name are trimmed before register.submit, so the result and the request
        // carry the bare name.
        type(f, R.id.txtUserName, " " + name + " ");
        click(f, R.id.btnRegister);
        assertEquals(name, finished(f.getActivity()).getStringExtra("MYID"));
        assertEquals(name, last("register.submit").get("userName"));
        assertEquals(1, SessionManager.getInstance().getLoginType());
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void myChatLoginByPhoneAndByEmail() {
        // back from the MyChat screen takes its pages along; the screen opened again has its own
        LoginActivity a = (LoginActivity) open(R.id.btnMyChat, MyChatLoginFragment.class).getActivity();
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MyChatLoginPhoneFragment));
        click(shown(a, LoginFragment.class), R.id.btnMyChat);
        MyChatLoginPhoneFragment phone = page(shown(a, MyChatLoginFragment.class), MyChatLoginPhoneFragment.class);
        // The zip spinner starts on 95, which is sent as ZIPCode. A 5-digit phone is refused by
        // the 9-to-11-digit rule and a 9-digit one logs in.
        assertEquals("95", ((Spinner) phone.getView().findViewById(R.id.spinerZip)).getSelectedItem());
        type(phone, R.id.txtPhone, "12345", R.id.txtPassword, "demo-pass-1");
        click(phone, R.id.btnLogin);
        assertEquals("The phone number must have 9 to 11 digits.", notice());
        type(phone, R.id.txtPhone, "912345678");
        click(phone, R.id.btnLogin);
        assertEquals("demouser1", finished(phone.getActivity()).getStringExtra("MYID"));
        assertEquals("95", last("login.mychat").get("ZIPCode"));
        assertEquals(2, SessionManager.getInstance().getLoginType());

        // The seed user's e-mail (demo@localhost) has no dot in its domain, which the e-mail check refuses.
        logout();
        String name = fresh();
        register(name, "pass-word-1");
        // Gives the new user an e-mail through a direct UpdateInfoRequest rather than the UI, so
        // the e-mail login has an address with a dotted domain.
        HttpClient.getInstance().sendQuery(new UpdateInfoRequest(SessionManager.getInstance().getToken(), null, null, name + "@example.com", null, null));
        logout();
        MyChatEmailLoginFragment email = page(open(R.id.btnMyChat, MyChatLoginFragment.class), MyChatEmailLoginFragment.class);
        type(email, R.id.txtEmail, "demo@localhost", R.id.txtPassword, "pass-word-1");
        click(email, R.id.btnLogin);
        assertEquals("The email address is not valid.", notice());
        type(email, R.id.txtEmail, name + "@example.com");
        click(email, R.id.btnLogin);
        assertEquals(name, finished(email.getActivity()).getStringExtra("MYID"));
        // The e-mail page sends login.mychat with type "email".
        assertEquals("email", last("login.mychat").get("type"));
    }

    @Test
    public void facebookLoginAndItsLogout() {
        LoginActivity a = login();
        click(shown(a, LoginFragment.class), R.id.btnFacebook);
        // The Facebook login sends the token the LoginManager returned and finishes with
        // RETURN_CODE 0 and login type 3.
        assertEquals(0, finished(a).getIntExtra("RETURN_CODE", -1));
        assertEquals("fb-token-100000000000001-public_profile+email", last("login.social").get("accessToken"));
        assertEquals(3, SessionManager.getInstance().getLoginType());

        int logOuts = LoginManager.getInstance().logOutCalls;
        logout();
        // Logging out of a Facebook session calls LoginManager's logout exactly once.
        assertEquals(logOuts + 1, LoginManager.getInstance().logOutCalls);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void quickLoginAgainWithTheStoredGuestToken() {
        String guest = quickLogin().getStringExtra("MYID");
        assertEquals(4, SessionManager.getInstance().getLoginType());
        String guestToken = SessionManager.getInstance().getGuestToken();
        logout();
        // The stored guest token is sent on the next quick login and returns the same guest.
        assertEquals(guest, quickLogin().getStringExtra("MYID"));
        assertEquals(guestToken, last("login.guest").get("guestToken"));

        // a login answered with an empty guestToken keeps the stored one
        synchronized (TestEnv.backend()) {
            // Blanks the user's guestToken field in the backend's users map, under its lock, so
            // the next login answer carries an empty one.
            ReflectionHelpers.setField(((Map<?, ?>) ReflectionHelpers.getField(TestEnv.backend(), "users")).get(guest), "guestToken", "");
        }
        logout();
        quickLogin();
        assertEquals(guestToken, SessionManager.getInstance().getGuestToken());
    }

    @Test
    public void quickLoginWithAnUnknownGuestTokenStartsANewGuest() {
        // An unknown stored guest token gets "guest account not found" and is replaced by the
        // string "null". The next quick login sends no guestToken and creates a new guest whose
        // MYID starts with "guest".
        SessionManager.getInstance().setGuestToken("gone-guest");
        LoginActivity a = login();
        LoginFragment f = shown(a, LoginFragment.class);
        click(f, R.id.btnQuickLogin);
        assertEquals("guest account not found", notice());
        assertEquals("null", SessionManager.getInstance().getGuestToken());
        click(f, R.id.btnQuickLogin);
        assertTrue(finished(a).getStringExtra("MYID").startsWith("guest"));
        assertFalse(last("login.guest").containsKey("guestToken"));
    }

    @Test
    public void forgotPasswordThenTheNewPasswordWorks() {
        String name = fresh();
        register(name, "old-pass-1");
        // Sets the secret answers directly: question 1 "rex", question 2 "yangon".
        HttpClient.getInstance().sendQuery(new ChangeSecretQaRequest(SessionManager.getInstance().getToken(), "1", "rex", "2", "yangon", true));
        logout();
        ForgotPasswordFragment f = open(R.id.forgotPassword, ForgotPasswordFragment.class);
        click(f, R.id.btnResetPassword);
        assertEquals("Please enter your MyID.", notice());
        type(f, R.id.txtUserName, name, R.id.answer1, "rex", R.id.answer2, "paris");
        pick(f, R.id.question1, 1);
        pick(f, R.id.question2, 2);
        // Opening question 2's list again shows that question 1, already picked, is no longer
        // offered.
        click(f, R.id.question2);
        ListView offered = ShadowDialog.getLatestDialog().findViewById(R.id.listQuestion);
        for (int i = 0; i < offered.getAdapter().getCount(); i++) assertTrue(((QuestionDialog.QuestionItem) offered.getAdapter().getItem(i)).id != 1);
        ShadowDialog.getLatestDialog().dismiss();
        // The wrong second answer "paris" is refused by the server; fixing it to "yangon" opens
        // the reset screen.
        click(f, R.id.btnResetPassword);
        assertEquals("secret answers do not match", notice());
        type(f, R.id.answer2, "yangon");
        click(f, R.id.btnResetPassword);

        ChangePasswordFragment reset = shown((LoginActivity) f.getActivity(), ChangePasswordFragment.class);
        // The reset screen hides the current-password field, and it still checks that both new
        // passwords match before changing them.
        assertEquals(View.GONE, visibility(reset, R.id.txtCurPassword));
        type(reset, R.id.txtNewPassword, "new-pass-1", R.id.txtReNewPassword, "new-pass-2");
        click(reset, R.id.btnConfirm);
        assertEquals("The passwords do not match.", notice());
        type(reset, R.id.txtReNewPassword, "new-pass-1");
        click(reset, R.id.btnConfirm);
        assertEquals("password changed", notice());
        assertEquals(name, myIdLogin(name, "new-pass-1").getStringExtra("MYID"));
    }
}
