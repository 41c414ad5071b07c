/*
 * Drives the account screens of LoginActivity under Robolectric. Each test first creates a
 * session, either a fresh registered user or a quick guest login, then starts the activity on one
 * ARG_* route and checks the fragment it shows. Typing, clicking and waiting go through the
 * helpers imported from LoginJobsTest. Each step's outcome is read from notice(), the latest
 * message the screen showed, and from last(action), the latest request the backend recorded under
 * that action name. Validation messages are checked in the order the screen reports them, so a
 * test fixes one field at a time until the next rule fails.
 */
package com.miterex.sdk;

import static com.miterex.sdk.LoginJobsTest.click;
import static com.miterex.sdk.LoginJobsTest.finished;
import static com.miterex.sdk.LoginJobsTest.fresh;
import static com.miterex.sdk.LoginJobsTest.last;
import static com.miterex.sdk.LoginJobsTest.notice;
import static com.miterex.sdk.LoginJobsTest.pick;
import static com.miterex.sdk.LoginJobsTest.quickLogin;
import static com.miterex.sdk.LoginJobsTest.register;
import static com.miterex.sdk.LoginJobsTest.shown;
import static com.miterex.sdk.LoginJobsTest.start;
import static com.miterex.sdk.LoginJobsTest.type;
import static com.miterex.sdk.LoginJobsTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.uisdk.account.ActiveAccountFragment;
import com.miterex.sdk.uisdk.account.ChangePasswordFragment;
import com.miterex.sdk.uisdk.account.NotActiveAccountFragment;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.utils.PrefsUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs (issue 9, jobs 8-12) on a logged-in session, through the ARG_* routes of LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs LoginJobsTest.begin before every test, so these tests start from the same prepared
     * environment as the login tests; an exception there fails the test before it starts.
     */
    @Before
    public void setUp() throws Exception {
        LoginJobsTest.begin();
    }

    /**
     * Walks the change-password form through its checks in order: new password equal to the
     * current one, new and repeat differing, a wrong current password answered by the server, and
     * then success. After success the account screen is back and the request carried the new
     * password.
     */
    @Test
    public void changePassword() {
        register(fresh(), "first-pass");
        LoginActivity a = start(LoginActivity.ARG_SHOW_ACCOUNT);
        click(shown(a, ActiveAccountFragment.class), R.id.btnChangePassword);
        ChangePasswordFragment f = shown(a, ChangePasswordFragment.class);
        // All three fields hold the same value, so the first check to fail is that the new
        // password equals the current one.
        type(f, R.id.txtCurPassword, "first-pass", R.id.txtNewPassword, "first-pass", R.id.txtReNewPassword, "first-pass");
        click(f, R.id.btnConfirm);
        assertEquals("The new password must be different from the current one.", notice());
        // Only the new field changes; the repeat still holds first-pass, so the mismatch check
        // fires next.
        type(f, R.id.txtNewPassword, "second-pass");
        click(f, R.id.btnConfirm);
        assertEquals("The passwords do not match.", notice());
        // With new and repeat now matching, the form passes its local checks and the request goes
        // out; the lowercase message that comes back is the server's answer for a wrong current
        // password.
        type(f, R.id.txtCurPassword, "wrong-pass", R.id.txtReNewPassword, "second-pass");
        click(f, R.id.btnConfirm);
        assertEquals("current password is wrong", notice());
        type(f, R.id.txtCurPassword, "first-pass");
        click(f, R.id.btnConfirm);
        assertEquals("password changed", notice());
        // A successful change returns to ActiveAccountFragment instead of finishing the activity,
        // which shown checks here.
        shown(a, ActiveAccountFragment.class);
        assertEquals("second-pass", last("account.changePassword").get("newPassword"));
    }

    /**
     * Upgrades a guest from quickLogin by giving it a password. A one-character difference in the
     * repeat is refused first; matching values then activate the account, finish the activity and
     * mark the session active.
     */
    @Test
    public void activateAGuestAccount() {
        quickLogin();
        LoginActivity a = start(LoginActivity.ARG_ACTIVE_ACCOUNT);
        UpgradeAccountFragment f = shown(a, UpgradeAccountFragment.class);
        // guest-pas differs from guest-pass only in its last character, enough for the mismatch
        // check to fire.
        type(f, R.id.txtPassword, "guest-pass", R.id.txtRePassword, "guest-pas");
        click(f, R.id.btnConfirm);
        assertEquals("The passwords do not match.", notice());
        type(f, R.id.txtRePassword, "guest-pass");
        click(f, R.id.btnConfirm);
        assertEquals("Your account has been activated.", notice());
        assertTrue(a.isFinishing());
        assertTrue(SessionManager.getInstance().isUserActive());
        assertEquals("guest-pass", last("account.activate").get("password"));
    }

    /**
     * The save button checks, in this order, that the email is present, that its format is valid,
     * the phone length, the address and the birth date. Each step fills just enough to move on to
     * the next message.
     */
    @Test
    public void updateInformation() {
        register(fresh(), "info-pass");
        LoginActivity a = start(LoginActivity.ARG_USER_INFO);
        UpdateInformationFragment f = shown(a, UpdateInformationFragment.class);
        click(f, R.id.btnSave);
        assertEquals("Please enter your email address.", notice());
        type(f, R.id.txtEmail, "no-email");
        click(f, R.id.btnSave);
        assertEquals("The email address is not valid.", notice());
        // 1234 has four digits, below the nine the phone rule needs, so the email now passes and
        // the phone check fails.
        type(f, R.id.txtEmail, "me@example.com", R.id.txtPhone, "1234");
        click(f, R.id.btnSave);
        assertEquals("The phone number must have 9 to 11 digits.", notice());
        type(f, R.id.txtPhone, "0912345678");
        click(f, R.id.btnSave);
        assertEquals("Please enter your address.", notice());
        // The address contains &, + and spaces, and the assertion at the end shows they reach the
        // server unchanged through the request encoding.
        type(f, R.id.txtAddress, "No. 7 & 8, 1+2 Street");
        click(f, R.id.btnSave);
        assertEquals("Please enter your date of birth.", notice());

        // Tapping the date field opens a DatePickerDialog. Its month argument is zero-based, so
        // updateDate(1990, 4, 15) is 15 May and the field shows 1990-05-15.
        click(f, R.id.txtDob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is filled by the dialog's callback, so the test waits for the text instead of
        // reading it at once.
        TestEnv.await("the picked date", () -> "1990-05-15".equals(((TextView) f.getView().findViewById(R.id.txtDob)).getText().toString()));
        click(f, R.id.btnSave);
        // Unlike the error cases, a successful save finishes the activity and reports with a
        // toast.
        finished(a);
        assertEquals("information updated", ShadowToast.getTextOfLatestToast());
        assertEquals("1990-05-15", last("account.updateInfo").get("birthday"));
        assertEquals("No. 7 & 8, 1+2 Street", last("account.updateInfo").get("address"));
        // The session's user info already holds the new email once the save is done.
        assertEquals("me@example.com", SessionManager.getInstance().getUserInfo().getEmail());
    }

    /**
     * ARG_SECRET_QUESTION opens ForgotPasswordFragment with the user-name field hidden. The button
     * then checks question 1, answer 1 and question 2 in turn before it saves.
     */
    @Test
    public void setSecurityQuestionsThroughTheirRoute() {
        register(fresh(), "qa-pass-1");
        LoginActivity a = start(LoginActivity.ARG_SECRET_QUESTION);
        ForgotPasswordFragment f = shown(a, ForgotPasswordFragment.class);
        assertEquals(View.GONE, visibility(f, R.id.txtUserName));
        click(f, R.id.btnResetPassword);
        assertEquals("Security questions 1", notice());
        // pick selects index 1 in the first question list. Question 2 later gets index 3, which is
        // sent as secondQuestionId "3".
        pick(f, R.id.question1, 1);
        click(f, R.id.btnResetPassword);
        assertEquals("Answer to question 1", notice());
        type(f, R.id.answer1, "rex");
        click(f, R.id.btnResetPassword);
        assertEquals("Security questions 2", notice());
        pick(f, R.id.question2, 3);
        type(f, R.id.answer2, "noodles");
        click(f, R.id.btnResetPassword);
        assertEquals("secret questions saved", notice());
        assertTrue(a.isFinishing());
        assertEquals("3", last("account.changeSecretQA").get("secondQuestionId"));
        // A successful save also sets the UPDATE_SECRECT_QA_CHECK preference. It is read with
        // false as the default, so a missing key fails the test.
        assertTrue(PrefsUtils.getBoolean(a, "UPDATE_SECRECT_QA_CHECK", false));
    }

    /**
     * A registered user sees ActiveAccountFragment with their id, and its security button opens
     * the questions screen. After logout a guest sees NotActiveAccountFragment, whose logout
     * button ends the session and sends login.logout with the guest's token.
     */
    @Test
    public void accountOverviewAndLogout() {
        String name = fresh();
        register(name, "view-pass");
        LoginActivity a = start(LoginActivity.ARG_SHOW_ACCOUNT);
        ActiveAccountFragment active = shown(a, ActiveAccountFragment.class);
        assertTrue(((TextView) active.getView().findViewById(R.id.displayMyId)).getText().toString().contains(name));
        click(active, R.id.btnSecurity);
        assertEquals(View.GONE, visibility(shown(a, ForgotPasswordFragment.class), R.id.txtUserName));
        // logout(a, false) ends the registered session, so the following quickLogin starts a new
        // guest session.
        MiteRexSDK.getInstance().logout(a, false);

        String guest = quickLogin().getStringExtra("MYID");
        // The guest's token is captured before logout so the logout request can be matched against
        // it.
        String token = SessionManager.getInstance().getToken();
        a = start(LoginActivity.ARG_SHOW_ACCOUNT);
        NotActiveAccountFragment notActive = shown(a, NotActiveAccountFragment.class);
        assertTrue(((TextView) notActive.getView().findViewById(R.id.displayMyId)).getText().toString().contains(guest));
        click(notActive, R.id.btnLogout);
        assertTrue(a.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // The logout request is sent in the background, so the test polls the recorded
        // login.logout requests for one carrying this token.
        TestEnv.await("login.logout", () -> TestEnv.requests("login.logout").stream().anyMatch(r -> token.equals(r.get("token"))));
    }
}
