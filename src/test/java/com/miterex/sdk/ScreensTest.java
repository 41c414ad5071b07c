/*
 * Opens every SDK fragment and dialog inside one LoginActivity connected to the test backend, and
 * checks that each one builds a view. First a real account is registered and written into
 * SessionManager. Promotions, a phone-bill registration and its OTP verification are fetched as
 * well, because several screens read the logged-in session or take these objects as arguments.
 * Each table row is a fragment class followed by key/value argument pairs. After each screen or
 * dialog appears, settle drains the requests it started so they do not spill into the next one.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import com.miterex.backend.BackendServer;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.promotion.PromotionEntry;
import com.miterex.sdk.model.request.PhoneRegisterRequest;
import com.miterex.sdk.model.request.PromotionDetailRequest;
import com.miterex.sdk.model.request.RegisterRequest;
import com.miterex.sdk.model.request.SecretQuestionListRequest;
import com.miterex.sdk.model.request.VerifyPhoneBillRequest;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.model.res.PhoneBillRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.model.res.PromotionDetailRes;
import com.miterex.sdk.model.res.RegisterInfoRes;
import com.miterex.sdk.model.res.SecretQuestionRes;
import com.miterex.sdk.model.res.VerifyPhoneRes;
import com.miterex.sdk.uisdk.account.*;
import com.miterex.sdk.uisdk.dialog.*;
import com.miterex.sdk.uisdk.extend.*;
import com.miterex.sdk.uisdk.login.*;
import com.miterex.sdk.uisdk.mailbox.*;
import com.miterex.sdk.uisdk.payment.*;
import com.miterex.sdk.uisdk.payment.history.*;
import com.miterex.sdk.uisdk.payment.item.ItemDetail;
import com.miterex.sdk.uisdk.payment.item.ItemInfo;
import com.miterex.sdk.uisdk.payment.phonebill.*;
import com.miterex.sdk.uisdk.payment.topupcard.*;
import com.miterex.sdk.uisdk.promotion.*;
import com.miterex.sdk.uisdk.promotion.history.*;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: every SDK screen and dialog shows in LoginActivity with the resources its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenAndDialogShowsInLoginActivity() throws Exception {
        // The backend is kept because the phone-bill verification below needs its last OTP.
        BackendServer backend = TestEnv.setUp();
        // The SDK is initialized on a plain activity so it has a context before LoginActivity
        // checks the login.
        MiteRexSDK.getInstance().initialize(Robolectric.buildActivity(Activity.class).setup().get());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.ARG_CHECK_LOGIN, true)).setup().get();
        // With ARG_CHECK_LOGIN the activity fetches the app config first, and the login fragment
        // appears only after that request returns.
        TestEnv.await("the app config and login screen", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(LoginFragment.class.getName()) != null);
        // A timestamped user name keeps this registration from clashing with users that earlier
        // tests created on the same backend.
        RegisterInfoRes user = (RegisterInfoRes) TestEnv.call(activity, RegisterInfoRes.class,
                new RegisterRequest("screens" + System.currentTimeMillis(), "screens-pass"));
        SessionManager session = SessionManager.getInstance();
        // The session is filled by hand, as a login would fill it, so that screens needing a token
        // or user id find them.
        session.setLoggedIn(true);
        session.setUserId(user.getUserInfo().getUserID());
        session.setToken(user.getToken());
        session.setUserInfoJson(user.getUserInfo().toString());
        session.setLoginType(1);
        // invite is passed to PromotionCodeDialog, and lucky supplies the lucky wheel's data and
        // ids; each is the first entry of its detail response.
        PromotionEntry invite = promotion(activity, "p_invite"), lucky = promotion(activity, "p_lucky");
        // Registering a phone bill and then verifying it with the backend's last OTP leaves a
        // verified number; registration is also an argument of PhoneBillVerifyPhoneFragment.
        PhoneBillRes registration = (PhoneBillRes) TestEnv.call(activity, PhoneBillRes.class,
                new PhoneRegisterRequest(user.getToken(), "912345678", "demo_operator"));
        TestEnv.call(activity, VerifyPhoneRes.class, new VerifyPhoneBillRequest(registration.getPhoneBillToken(), backend.lastOtp()));
        // Records the same operator and number in the session so the phone-bill screens treat the
        // number as registered.
        session.setPhoneBill("{\"demo_operator\":\"912345678\"}");
        ItemInfo gate = item(new ItemInfo(), "phoneBill", "Phone bill"), operator = item(new ItemInfo(), "demo_operator", "Demo operator");
        ItemDetail card = new ItemDetail();
        card.name = "demo_card";
        card.itemId = "Demo card";

        // A row holding only the class gets null arguments. PromotionDetailFragment is opened for
        // five promotion ids, so each kind of detail is laid out.
        Object[][] screens = {{LoginFragment.class}, {MyIDLoginFragment.class}, {MyIDRegisterFragment.class},
                {MyChatLoginFragment.class}, {MyChatLoginPhoneFragment.class}, {MyChatEmailLoginFragment.class},
                {ActiveAccountFragment.class}, {NotActiveAccountFragment.class}, {UpgradeAccountFragment.class},
                {UpdateInformationFragment.class, "REQUIRE_UPTATE_INFO",
                        "{\"status\":1,\"hint\":{\"my\":\"Add them\",\"en\":\"Add them\"},\"fields\":\"phone,email\"}"},
                {ChangePasswordFragment.class}, {ChangePasswordFragment.class, "", "reset-token"},
                {ForgotPasswordFragment.class}, {InformationFragment.class}, {SettingFragment.class}, {NewsFragment.class},
                {GetFreeGiftFragment.class}, {ChoosePaymentTypeFragment.class, "ARG_PAY_TYPE", 0},
                {PaymentConfirmFragment.class, "ARG_TITLE", "Demo operator", "ARG_CONTENT", "Pay 1000?", "ARG_PHONE_BILL",
                        operator, "ARG_CHARGE_TYPE", "game_coin", "ARG_AMOUNT", 1000, "ARG_WALLET", 5},
                {PaymentNoticeFragment.class, "ARG_TITLE", "Wallet", "ARG_CONTENT", "Not enough coins", "ARG_PAY_NOTE", 2,
                        "CHOOSE_VALUE", true},
                {WalletConvertIntoGameFragment.class, "ARG_BALANCE", 50},
                {TopupCardChooseTypeFragment.class, "ARG_PAY_TYPE", 1},
                {TopupCardFragment.class, "TOP_UP_CARD_OBJECT", card, "ARG_PAY_TYPE", 1},
                {PhoneBillChooseTypeFragment.class, "ARG_PHONE_BILL", gate, "ARG_PAY_TYPE", 1},
                {PhoneBillRegisterFragment.class, "ARG_PHONE_BILL", operator, "ARG_PAY_TYPE", 1},
                {PhoneBillVerifyPhoneFragment.class, "ARG_PHONE_BILL_REGISTER", registration, "ARG_PHONE_BILL", operator},
                {PhoneBillConvertToGameFragment.class, "ARG_PHONE_BILL", operator, "ARG_PAY_TYPE", 1},
                {GamePaymentHistoryFragment.class}, {MyCoinHistoryFragment.class}, {PromotionFragment.class},
                {PromotionDetailFragment.class, "PROMOTION_ID", "p_social"}, {PromotionDetailFragment.class, "PROMOTION_ID", "p_invite"},
                {PromotionDetailFragment.class, "PROMOTION_ID", "p_games"}, {PromotionDetailFragment.class, "PROMOTION_ID", "p_welcome"},
                {PromotionDetailFragment.class, "PROMOTION_ID", "p_lucky"},
                {PromotionLuckyWheelFragment.class, "LUCKY_WHEEL_DATA", lucky.condition.detail.luckyWheelData,
                        "LUCKY_WHEEL_PROMOTION_ID", lucky.id, "LUCKY_WHEEL_CONDITION_ID", lucky.condition.id,
                        "LUCKY_WHEEL_PROMOTION_NAME", lucky.name},
                {PromotionMessageFragment.class, "GIFCODE", "FRIEND"},
                {WebPromotionFragment.class, "WEB_LINK", "https://localhost/events/welcome", "PROMOTION_TITLE", "Welcome gift"},
                {PromotionHistory.class}, {PromotionHistoryList.class, "PROMOTION_ID", "p_lucky"}, {MailBoxFragment.class},
                {MailBoxListMessageFragment.class, "CATE_MAIL_BOX_ID", "1"},
                {MailBoxMessageDetailFragment.class, "CATE_ID", "1", "MESSAGE_ID", "m1"}};
        for (Object[] row : screens) {
            // Each fragment is built through its no-argument constructor, so every listed class
            // must have one.
            Fragment fragment = (Fragment) ((Class<?>) row[0]).getDeclaredConstructor().newInstance();
            Bundle args = row.length > 1 ? new Bundle() : null;
            // The loop steps by two, with row[i] as the key and row[i + 1] as its value; a row
            // with an odd count of extra entries would throw ArrayIndexOutOfBoundsException.
            for (int i = 1; i < row.length; i += 2) {
                put(args, (String) row[i], row[i + 1]);
            }
            // The view exists only after the fragment transaction runs on the main looper, hence
            // the await.
            activity.setView(fragment, true, args);
            TestEnv.await(row[0] + "'s view", () -> fragment.getView() != null);
            // Settling before the next row keeps this screen's responses from landing on its
            // replacement.
            settle();
        }

        Banner banner = new Banner();
        banner.setImage("https://localhost/img/banner.png");
        // QuestionDialog gets real secret questions from the backend. RewardDialog parses its
        // response from inline JSON whose result has userStatus 2 and an HTML description.
        Dialog[] dialogs = {new MessageDialog(activity, true, true),
                new QuestionDialog(activity, (SecretQuestionRes) TestEnv.call(activity, SecretQuestionRes.class,
                        new SecretQuestionListRequest()), 1, 0),
                new LanguageDialog(activity), new HelpDialog(activity, 0, card), new NewsDialog(activity),
                new RewardDialog(activity, new PromotionConditionRes("{\"returnCode\":1,\"result\":{\"userStatus\":2,"
                        + "\"description\":\"<b>100 gold</b>\"}}")),
                new PromotionCodeDialog(activity, invite), new ActiveAccountDialog(activity), new BannerDialog(activity, null, banner)};
        for (Dialog dialog : dialogs) {
            dialog.show();
            // A dialog whose content view has no children fails, with its class name as the
            // message.
            assertTrue(dialog.getClass().getSimpleName(),
                    ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildCount() > 0);
            settle();
            // Each dialog is dismissed before the next one shows, so the content check reads only
            // its own window.
            dialog.dismiss();
        }
    }

    private static PromotionEntry promotion(LoginActivity activity, String id) {
        // Fetches one promotion's detail with the session token set above and takes the first
        // entry of the list.
        return ((PromotionDetailRes) TestEnv.call(activity, PromotionDetailRes.class,
                new PromotionDetailRequest(SessionManager.getInstance().getToken(), id))).getPromotionList().get(0);
    }

    private static ItemInfo item(ItemInfo item, String name, String displayName) {
        item.name = name;
        // The display-name argument is stored in itemId, as the fields stand.
        item.itemId = displayName;
        return item;
    }

    private static void put(Bundle args, String key, Object value) {
        // Picks the typed Bundle put for strings, ints and booleans. Anything else, such as
        // ItemInfo or PhoneBillRes, goes in as Serializable, and a value that is not Serializable
        // throws ClassCastException.
        if (value instanceof String) {
            args.putString(key, (String) value);
        } else if (value instanceof Integer) {
            args.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            args.putBoolean(key, (Boolean) value);
        } else {
            args.putSerializable(key, (Serializable) value);
        }
    }

    /** Lets the screen's requests (one after another on AsyncTask's serial executor) and their follow-ups finish. */
    private static void settle() {
        // Three rounds, because a request's callback can queue a follow-up request, which can
        // queue another.
        for (int i = 0; i < 3; i++) {
            AtomicBoolean done = new AtomicBoolean();
            // The serial executor runs tasks in the order they were queued, so this marker runs
            // only after every request queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            TestEnv.await("the requests", done::get);
        }
    }
}
