/*
 * Exercises the SDK's payment screens under Robolectric. Each test starts the game in start, logs
 * in through login or as a guest, and then opens a flow either with the game's Buy button through
 * buy or by posting a bus event through menu. Both paths end in open, which builds the
 * LoginActivity the game started and stores it in sdk and controller, the fields the later helpers
 * read. Screens are awaited by fragment tag and top of the back stack, taps find views by their
 * text, and outcomes are checked through notice dialogs, counted by dialogsSeen, and through the
 * backend requests recorded by TestEnv.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.miterex.backend.BackendServer;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.HttpClient;
import com.miterex.sdk.internal.ServiceLocator;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.event.BaseEvent;
import com.miterex.sdk.model.request.PayWithCardRequest;
import com.miterex.sdk.model.request.RegisterRequest;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.device.EndlessScrollListener;
import com.miterex.sdk.uisdk.dialog.ActiveAccountDialog;
import com.miterex.sdk.uisdk.dialog.HelpDialog;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.uisdk.extend.InformationFragment;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.uisdk.login.MyIDLoginFragment;
import com.miterex.sdk.uisdk.payment.ChoosePaymentTypeFragment;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.payment.PaymentNoticeFragment;
import com.miterex.sdk.uisdk.payment.WalletConvertIntoGameFragment;
import com.miterex.sdk.uisdk.payment.history.GamePaymentHistoryFragment;
import com.miterex.sdk.uisdk.payment.history.MyCoinHistoryFragment;
import com.miterex.sdk.uisdk.payment.phonebill.PhoneBillChooseTypeFragment;
import com.miterex.sdk.uisdk.payment.phonebill.PhoneBillConvertToGameFragment;
import com.miterex.sdk.uisdk.payment.phonebill.PhoneBillRegisterFragment;
import com.miterex.sdk.uisdk.payment.phonebill.PhoneBillVerifyPhoneFragment;
import com.miterex.sdk.uisdk.payment.topupcard.TopupCardChooseTypeFragment;
import com.miterex.sdk.uisdk.payment.topupcard.TopupCardFragment;
import com.telrorix.chakraninja.GameActivity;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The payment jobs, from the game's Buy button and the SDK's menu events, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * One password for every user registered here, because login also types it on the MyID screen.
     */
    private static final String PASS = "pay-pass-1";
    /**
     * Counter added to each generated user name, so names stay distinct within the same clock
     * value.
     */
    private static int users;
    private BackendServer backend;
    private GameActivity game;
    private LoginActivity sdk;
    /**
     * Controller of the latest LoginActivity, kept so a test can drive its lifecycle, for example
     * pause and resume.
     */
    private ActivityController<LoginActivity> controller;
    /**
     * Number of MessageDialogs already returned by dialog; the next call waits for one more than
     * this. JUnit makes a new instance for each test, so the count starts at 0 in each test and is
     * never reset during it, even when a new LoginActivity opens.
     */
    private int dialogsSeen;

    @Before
    public void start() throws Exception {
        // TestEnv.setUp returns the backend, which is used later to read the last OTP it issued.
        backend = TestEnv.setUp();
        TestEnv.writeObb("data/level1.txt", "level one");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        TestEnv.await("initSuccess", () -> game.initSucceeded);
    }

    /** Registers a fresh user and logs it in through the game's Login and the MyID screen. */
    private String login() {
        // The name is the clock modulo 100,000,000 followed by the counter.
        String user = "pay" + (System.currentTimeMillis() % 100000000) + (users++);
        // The user is registered with a direct request rather than through the screens, so only
        // the login screens are driven here.
        HttpClient.getInstance().sendQuery(new RegisterRequest(user, PASS));
        game.loginButton.performClick();
        open(TestEnv.nextStarted(game));
        click(await(LoginFragment.class), R.id.btnMyID);
        View form = await(MyIDLoginFragment.class);
        type(form, R.id.txtUserName, user);
        type(form, R.id.txtPassword, PASS);
        click(form, R.id.btnLogin);
        // Login counts as done once the SDK activity finishes. Its result is not handed back to
        // the game here.
        TestEnv.await("logged in", sdk::isFinishing);
        return user;
    }

    private void buy(String packageId) {
        // The package id is typed into the game's product field before Buy. The game then starts
        // the SDK activity, which open builds.
        game.productInput.setText(packageId);
        game.buyButton.performClick();
        open(TestEnv.nextStarted(game));
    }

    /** What a tap on the SDK's bubble menu does: an event of that type, then the screen MiteRexSDK starts. */
    private void menu(final int eventType) {
        // An anonymous event that carries only its type. The type number decides which screen the
        // game starts next.
        ServiceLocator.getBus().post(new BaseEvent() {
            @Override
            public int getEventType() {
                return eventType;
            }
        });
        open(TestEnv.nextStarted(game));
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its first screen is
        // added before any await.
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        sdk = controller.get();
    }

    /** The view of the screen on top once it is of this class. */
    private View await(Class<? extends Fragment> screen) {
        // The condition holds only when the top back-stack entry is named after this class and the
        // fragment with that tag has a view. A matching screen lower in the stack therefore does
        // not count.
        TestEnv.await(screen.getSimpleName(), () -> {
            FragmentManager fm = sdk.getSupportFragmentManager();
            int n = fm.getBackStackEntryCount();
            Fragment f = fm.findFragmentByTag(screen.getName());
            return n > 0 && screen.getName().equals(fm.getBackStackEntryAt(n - 1).getName()) && f != null && f.getView() != null;
        });
        return sdk.getSupportFragmentManager().findFragmentByTag(screen.getName()).getView();
    }

    /** The message of the next notice dialog shown. */
    private String dialog() {
        // Waits for a MessageDialog beyond those already seen, takes the newest one and records
        // the new count, so each call returns a later dialog.
        TestEnv.await("a notice", () -> messages().size() > dialogsSeen);
        List<Dialog> shown = messages();
        dialogsSeen = shown.size();
        return ((TextView) shown.get(dialogsSeen - 1).findViewById(R.id.messageDialog)).getText().toString();
    }

    private static List<Dialog> messages() {
        // A copy of every dialog shown so far, with other kinds such as help and activation
        // dialogs removed.
        List<Dialog> shown = new java.util.ArrayList<>(ShadowDialog.getShownDialogs());
        shown.removeIf(d -> !(d instanceof MessageDialog));
        return shown;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Taps the view showing this text, or the nearest clickable view holding it. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        // Climbs from the matched view through its parents until one has a click listener, so a
        // label inside a clickable row is tapped through that row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first TextView, in child order, whose text equals
        // the given text exactly, or null if there is none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Map<String, String> last(String action) {
        List<Map<String, String>> sent = TestEnv.requests(action);
        // The newest request recorded for this action; this throws if none was recorded.
        return sent.get(sent.size() - 1);
    }

    private static void back(LoginActivity activity) {
        // The activity's back button; the tests then await the previous screen.
        activity.findViewById(R.id.btnBack).performClick();
    }

    @Test
    public void choosesAGatewayForAPackageWithHelpPerGateway() {
        login();
        buy("pkg_none");
        // An unknown package id brings a notice with the backend's message, shown while the
        // activity is still running.
        assertEquals("package not found", dialog());
        assertFalse("the notice shows on a live activity", sdk.isFinishing());
        // Closing that notice with its action button finishes the activity.
        click(messages().get(dialogsSeen - 1).getWindow().getDecorView(), R.id.btnActionDialog);
        TestEnv.await("the finish once the notice is closed", sdk::isFinishing);
        buy("pkg_gems_100");
        View chooser = await(ChoosePaymentTypeFragment.class);
        // The chooser loaded the package info for the package just bought.
        assertEquals("pkg_gems_100", last("payment.packageInfo").get("packageId"));
        // the player leaves the app and comes back
        controller.pause().resume();
        ViewGroup gates = chooser.findViewById(R.id.payment_container);
        // Three gateways appear in this order. assertHelp checks the help page behind each one's
        // help mark.
        assertEquals(3, gates.getChildCount());
        String[] names = {"Top-up card", "Wallet", "Phone bill"}, help = {"card", "wallet", "phonebill"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(gates.getChildAt(i), R.id.btnPayment));
            assertHelp(gates.getChildAt(i).findViewById(R.id.payment_help), help[i]);
        }
        tap(chooser, "Top-up card");
        View cards = await(TopupCardChooseTypeFragment.class);
        assertTrue(find(cards, "Demo card") != null);
        assertHelp(cards.findViewById(R.id.help_top_up_card), "demo_card");
        back(sdk);
        tap(await(ChoosePaymentTypeFragment.class), "Phone bill");
        View operators = await(PhoneBillChooseTypeFragment.class);
        assertTrue(find(operators, "Demo operator") != null);
        assertHelp(operators.findViewById(R.id.help_top_up_card), "demo_operator");
    }

    /** Taps a help mark: the help dialog shows that page, then is closed. */
    private static void assertHelp(View mark, String page) {
        // Clicking the mark must show a HelpDialog whose WebView loaded a help URL for that page.
        // The dialog is then closed with its close image, so the next check starts with no help
        // dialog open.
        mark.performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof HelpDialog && shown.isShowing());
        String url = shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url != null && url.startsWith("https://localhost/help/" + page));
        shown.findViewById(R.id.close_img_popup).performClick();
    }

    @Test
    public void guestIsOfferedActivationBeforePaying() {
        game.loginButton.performClick();
        open(TestEnv.nextStarted(game));
        // Quick login signs in a guest, without a MyID.
        click(await(LoginFragment.class), R.id.btnQuickLogin);
        TestEnv.await("guest logged in", sdk::isFinishing);
        menu(4);
        View chooser = await(ChoosePaymentTypeFragment.class);
        tap(chooser, "Top-up card");
        // When a guest taps a gateway, the activation offer comes before any payment screen.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof ActiveAccountDialog && offer.isShowing());
        // Continue skips activation and goes on to the card types.
        click(offer.getWindow().getDecorView(), R.id.btnContinue);
        await(TopupCardChooseTypeFragment.class);
        back(sdk);
        tap(await(ChoosePaymentTypeFragment.class), "Wallet");
        // Activate now on the same offer leads to the account upgrade screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnActiveNow);
        await(UpgradeAccountFragment.class);
    }

    @Test
    public void buysAPackageWithWalletCoinsOnlyWhenTheBalanceCoversIt() {
        String user = login();
        // A balance of 50 against a package price of 100 leads to the low-balance notice instead
        // of a confirmation.
        TestEnv.setWalletCoin(user, 50);
        buy("pkg_gems_100");
        tap(await(ChoosePaymentTypeFragment.class), "Wallet");
        View notice = await(PaymentNoticeFragment.class);
        assertEquals("Your wallet has 50 coins, but this package costs 100 coins.", text(notice, R.id.txtContent));
        // Add more coins returns to a chooser without the Wallet gateway, leaving two gateways.
        tap(notice, sdk.getString(R.string.add_more_coins));
        ViewGroup gates = await(ChoosePaymentTypeFragment.class).findViewById(R.id.payment_container);
        assertEquals(2, gates.getChildCount());
        assertTrue(find(gates, "Wallet") == null);

        TestEnv.setWalletCoin(user, 150);
        buy("pkg_gems_100");
        tap(await(ChoosePaymentTypeFragment.class), "Wallet");
        View confirm = await(PaymentConfirmFragment.class);
        // With 150 coins, the confirmation states the balance, the price and the package with its
        // description.
        assertEquals("Your balance: 150 coins. Spend 100 coins to buy 100 Gems (100 gems for the game)?", text(confirm, R.id.txtContent));
        click(confirm, R.id.btnYes);
        // The backend declines the charge, and the recorded request still carries the type and the
        // package.
        assertEquals("wallet charge declined", dialog());
        assertEquals("game_package", last("payment.chargeWallet").get("type"));
        assertEquals("pkg_gems_100", last("payment.chargeWallet").get("packageId"));
        // After the declined charge the confirmation is still shown, and No finishes the activity.
        click(confirm, R.id.btnNo);
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void convertsWalletCoinsIntoGameCoinsUpToTheBalance() {
        String user = login();
        menu(4);
        tap(await(ChoosePaymentTypeFragment.class), "Wallet");
        // A zero balance shows the zero-balance notice instead of the conversion screen.
        assertEquals(sdk.getString(R.string.wallet_balance_is_zero), text(await(PaymentNoticeFragment.class), R.id.txtContent));

        TestEnv.setWalletCoin(user, 30);
        menu(4);
        tap(await(ChoosePaymentTypeFragment.class), "Wallet");
        View convert = await(WalletConvertIntoGameFragment.class);
        assertTrue(text(convert, R.id.txtContent).startsWith("Wallet balance: 30 coins."));
        // Request count taken before the bad amounts, so the test can show that neither "ten" nor
        // 31 sent a charge.
        int sent = TestEnv.requests("payment.chargeWallet").size();
        type(convert, R.id.txtNumCoin, "ten");
        click(convert, R.id.btnConfirm);
        type(convert, R.id.txtNumCoin, "31");
        click(convert, R.id.btnConfirm);
        // dialog returns the newest notice: here, the one for 31 coins against a balance of 30.
        assertEquals(sdk.getString(R.string.not_enough_coin_to_convert), dialog());
        assertEquals(sent, TestEnv.requests("payment.chargeWallet").size());
        type(convert, R.id.txtNumCoin, "30");
        click(convert, R.id.btnConfirm);
        assertEquals("wallet charge declined", dialog());
        assertEquals("game_coin", last("payment.chargeWallet").get("type"));
        // An amount of 30 equals the whole balance; it is sent as walletCoin with type game_coin.
        assertEquals("30", last("payment.chargeWallet").get("walletCoin"));
    }

    @Test
    public void topsUpWithAScratchCardOnlyWithAValidPin() {
        login();
        menu(4);
        tap(await(ChoosePaymentTypeFragment.class), "Top-up card");
        tap(await(TopupCardChooseTypeFragment.class), "Demo card");
        View card = await(TopupCardFragment.class);
        int sent = TestEnv.requests("payment.card").size();
        // Each refused PIN is paired with the name of the string resource its notice must show: an
        // empty PIN, 5 characters, one containing a dash, and 33 digits.
        String[][] refused = {{"", "empty_pin"}, {"12ab5", "too_short_pin"}, {"abc-12345", "invalid_pin"},
                {"123456789012345678901234567890123", "too_long_pin"}};
        for (String[] pin : refused) {
            type(card, R.id.txtPin, pin[0]);
            click(card, R.id.btnPay);
            // The expected text is looked up by resource name at run time.
            assertEquals(sdk.getString(sdk.getResources().getIdentifier(pin[1], "string", sdk.getPackageName())), dialog());
        }
        // None of the refused PINs sent a card request.
        assertEquals(sent, TestEnv.requests("payment.card").size());
        type(card, R.id.txtPin, "Ab12cd34");
        click(card, R.id.btnPay);
        // The 8-character PIN is sent; the backend rejects the card, and the request shows the
        // card type, the PIN and type game_coin.
        assertEquals("card rejected", dialog());
        assertEquals("demo_card", last("payment.card").get("apiType"));
        assertEquals("Ab12cd34", last("payment.card").get("cardPin"));
        assertEquals("game_coin", last("payment.card").get("type"));
    }

    @Test
    public void cardTopUpWhileAddingCoinsForAPackageGoesToGameCoins() {
        login();
        buy("pkg_gems_100");
        tap(await(ChoosePaymentTypeFragment.class), "Wallet");
        // From the low-balance notice the flow goes to conversion and then to adding coins. A card
        // used from there is sent as game_coin, not as a package purchase.
        click(await(PaymentNoticeFragment.class), R.id.btnChooseValue);
        click(await(WalletConvertIntoGameFragment.class), R.id.btnAddMoreCoin);
        tap(await(ChoosePaymentTypeFragment.class), "Top-up card");
        tap(await(TopupCardChooseTypeFragment.class), "Demo card");
        View card = await(TopupCardFragment.class);
        type(card, R.id.txtPin, "Ab12cd34");
        click(card, R.id.btnPay);
        assertEquals("card rejected", dialog());
        assertEquals("game_coin", last("payment.card").get("type"));
    }

    /** From the gateway chooser: the operator, then its registration and OTP screens. */
    private void registerPhone() {
        tap(await(ChoosePaymentTypeFragment.class), "Phone bill");
        tap(await(PhoneBillChooseTypeFragment.class), "Demo operator");
        View register = await(PhoneBillRegisterFragment.class);
        type(register, R.id.txtPhone, "0912345678");
        click(register, R.id.btnRegister);
        View verify = await(PhoneBillVerifyPhoneFragment.class);
        assertEquals("demo_operator", last("phoneBill.register").get("type"));
        int sent = TestEnv.requests("phoneBill.verify").size();
        // A code made only of spaces must not send a verify request. The main looper is idled
        // first, so any request it would start has been made before the count is compared.
        type(verify, R.id.txtCode, "  ");
        click(verify, R.id.btnVerify);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, TestEnv.requests("phoneBill.verify").size());
        // The correct code is the last OTP the backend issued.
        type(verify, R.id.txtCode, backend.lastOtp());
        click(verify, R.id.btnVerify);
    }

    @Test
    public void convertsPhoneCreditOfAtLeast100AndKeepsTheVerifiedPhone() {
        login();
        // A second tap on Login opens the SDK again, and TestEnv.await then waits until the
        // session's phone bill info is non-empty before the payment menu is opened.
        game.loginButton.performClick();
        open(TestEnv.nextStarted(game));
        TestEnv.await("the session checked", () -> !SessionManager.getInstance().getPhoneBillInfo().isEmpty());
        menu(4);
        registerPhone();
        View convert = await(PhoneBillConvertToGameFragment.class);
        type(convert, R.id.txtNumCoin, "99");
        click(convert, R.id.btnConfirm);
        // 99 is below the minimum of 100, so a notice shows and no confirmation follows.
        assertEquals("The amount must be at least 100.", dialog());
        type(convert, R.id.txtNumCoin, "500");
        click(convert, R.id.btnConfirm);
        View confirm = await(PaymentConfirmFragment.class);
        // The confirmation offers 500 of phone credit for 250 Ks, in the text given by the
        // backend.
        assertEquals("Convert 500 of phone credit into 250 Ks?", text(confirm, R.id.txtContent));
        click(confirm, R.id.btnYes);
        assertEquals("phone bill charge declined", dialog());
        Map<String, String> charge = last("payment.phoneBill");
        // Type, amount and operator are joined into one string so all three are checked in a
        // single assertion.
        assertEquals("game_coin 500 demo_operator", charge.get("type") + " " + charge.get("amount") + " " + charge.get("apiType"));

        // Opening the phone bill gateway again goes from the operator straight to conversion,
        // because the phone is now verified.
        menu(4);
        tap(await(ChoosePaymentTypeFragment.class), "Phone bill");
        tap(await(PhoneBillChooseTypeFragment.class), "Demo operator");
        await(PhoneBillConvertToGameFragment.class);
    }

    @Test
    public void paysForAPackageByPhoneBill() {
        // no language chosen: Myanmar, whose text takes the package's name, description and price in its own order
        game.getSharedPreferences("PREF", 0).edit().remove("language_id").commit();
        login();
        buy("pkg_gems_100");
        registerPhone();
        View confirm = await(PaymentConfirmFragment.class);
        assertEquals("100 Gems (100 gems for the game) အတွက် ဖုန်း 0912345678 မှ 1000 ကို ဖြတ်မည်လား။", text(confirm, R.id.txtContent));
        click(confirm, R.id.btnYes);
        assertEquals("phone bill charge declined", dialog());
        assertEquals("game_package", last("payment.phoneBill").get("type"));
        assertEquals("pkg_gems_100", last("payment.phoneBill").get("packageId"));

        // With billing set to pay, the same Yes succeeds and a notice screen follows. The flag is
        // reset in finally so that a failure does not leave it set.
        TestEnv.setBillingPaid(true);
        try {
            click(confirm, R.id.btnYes);
            click(await(PaymentNoticeFragment.class), R.id.btnAction);
        } finally {
            TestEnv.setBillingPaid(false);
        }
        assertTrue(sdk.isFinishing());
        Intent result = shadowOf(sdk).getResultIntent();
        // The activity finishes with a result whose ACTION_TYPE is 104 and whose RETURN_CODE is 0.
        assertEquals(104, result.getIntExtra("ACTION_TYPE", 0));
        assertEquals(0, result.getIntExtra("RETURN_CODE", -1));

        // the phone is stored now: the next purchase goes from the operator straight to the same confirmation
        buy("pkg_gems_500");
        tap(await(ChoosePaymentTypeFragment.class), "Phone bill");
        tap(await(PhoneBillChooseTypeFragment.class), "Demo operator");
        assertEquals("500 Gems (500 gems for the game) အတွက် ဖုန်း 0912345678 မှ 4500 ကို ဖြတ်မည်လား။",
                text(await(PaymentConfirmFragment.class), R.id.txtContent));
    }

    private static int rows(ListView list) {
        // Message rows shown: 0 before an adapter is set, otherwise the adapter's count minus the
        // footers.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Waits for the first page of 40, scrolls to its end and waits for the rest, the list staying in place; returns the list. */
    private static ListView scrollThrough(View history, int total) {
        ListView list = history.findViewById(R.id.listView);
        // The list's scroll listener and its load-more callback are read by reflection. The
        // callback is then wrapped so each page number asked for is recorded before the screen
        // loads it.
        EndlessScrollListener paging = ReflectionHelpers.getField(list, "mOnScrollListener");
        EndlessScrollListener.OnLoadMoreListener screen = ReflectionHelpers.getField(paging, "listener");
        List<Integer> asked = new java.util.ArrayList<>();
        paging.setListener(p -> {
            asked.add(p);
            screen.onLoadMore(p);
        });
        // A page holds 40 rows. Selecting row 39, the last one, makes the listener ask for page 2,
        // after which the rows reach total.
        TestEnv.await("page 1", () -> rows(list) == 40);
        list.setSelection(39);
        TestEnv.await("page 2", () -> rows(list) == total);
        assertEquals("2", last("payment.history").get("page"));
        assertEquals(2, (int) asked.get(0));
        // A first visible row past 0 shows the list stayed scrolled and did not jump back to the
        // top when page 2 was added.
        assertTrue(list.getFirstVisiblePosition() > 0);
        return list;
    }

    @Test
    public void pagesThroughGamePaymentAndMyCoinHistoryWithTheBalance() {
        login();
        String token = SessionManager.getInstance().getToken();
        TestEnv.setBillingPaid(true);
        try {
            // 82 paid card payments alternate between wallet for even i and game_coin for odd i,
            // 41 of each, matching the 41 rows expected in each history. Billing paid is switched
            // off again in finally.
            for (int i = 0; i < 82; i++) {
                HttpClient.getInstance().sendQuery(new PayWithCardRequest(token, "Pin" + (100000 + i), i % 2 == 0 ? "wallet" : "game_coin",
                        "", "", "demo_card"));
            }
        } finally {
            TestEnv.setBillingPaid(false);
        }
        menu(8);
        tap(await(InformationFragment.class), sdk.getString(R.string.game_payment_history));
        // 41 rows: 40 on page 1 and 1 on page 2. Row 40 is the last one, an outgoing 1000.
        ListView list = scrollThrough(await(GamePaymentHistoryFragment.class), 41);
        View row = list.getAdapter().getView(40, null, list);
        assertEquals("Out 1000", text(row, R.id.state) + " " + text(row, R.id.money));

        back(sdk);
        tap(await(InformationFragment.class), sdk.getString(R.string.mycoin_payment_history));
        View coins = await(MyCoinHistoryFragment.class);
        list = scrollThrough(coins, 41);
        // The balance shows 41000, which is 41 entries of 1000 each.
        assertEquals("41000 Coin", text(coins, R.id.balance));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("In 1000", text(row, R.id.state) + " " + text(row, R.id.money));
    }
}
