/*
 * Sends each request class through TestEnv.call from a LoginActivity and checks the parsed res, or
 * the ErrorRes returned in its place on failure. The first test goes through one request per
 * backend area: registration, then login, then token-bearing calls using the login's token. The
 * second test covers server errors, a tampered signature, a parse failure and an unreachable
 * address. Each test calls start first, so the SDK is initialised before any request is sent.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.model.request.*;
import com.miterex.sdk.model.res.*;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 6 (and issue 4's ErrorRes): the request classes through HttpClient + RequestTask to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendProtocolTest {

    @Test
    public void eachAreaAnswersItsParsedRes() throws Exception {
        TestEnv.setUp();
        LoginActivity activity = start();
        // The timestamp keeps the name unique, so a repeated run does not register a name that is
        // already taken.
        String name = "proto" + System.currentTimeMillis();
        AppConfigRes app = (AppConfigRes) TestEnv.call(activity, AppConfigRes.class, new GetAppInfoRequest());
        assertEquals("100000000000001", app.getFacebookAppID());
        RegisterInfoRes registered = (RegisterInfoRes) TestEnv.call(activity, RegisterInfoRes.class, new RegisterRequest(name, "pass-1"));
        assertEquals(name, registered.getUserInfo().getUserID());
        LoginMyIDRes login = (LoginMyIDRes) TestEnv.call(activity, LoginMyIDRes.class, new PasswordLoginRequest(name, "pass-1"));
        assertEquals(name, login.getUserInfo().getUserID());
        // This login's token is passed to every later token-bearing request in this test.
        String token = login.getToken();
        AccountChangePasswordRes changed = (AccountChangePasswordRes) TestEnv.call(activity, AccountChangePasswordRes.class,
                new ChangePasswordRequest(token, "pass-1", "pass-2"));
        assertEquals("password changed", changed.getReturnMessage());
        // Each assertion reads one field of the parsed res, which shows the answer was parsed into
        // the res class named for it.
        assertEquals(0, ((PaymentWalletRemainCoinRes) TestEnv.call(activity, PaymentWalletRemainCoinRes.class,
                new WalletCoinRequest(token))).getWalletCoin());
        assertEquals("912345678", ((PhoneBillRes) TestEnv.call(activity, PhoneBillRes.class,
                new PhoneRegisterRequest(token, "912345678", "demo_operator"))).getCurrentPhone());
        assertEquals("News", ((CategoryRes) TestEnv.call(activity, CategoryRes.class, new GetCategoryListRequest(token)))
                .getCategoryArr().getJSONObject(0).getString("name"));
        assertEquals(5, ((PromotionRes) TestEnv.call(activity, PromotionRes.class, new PromotionListRequest(token)))
                .getPromotionListItemList().size());
        assertEquals("demo_campaign", ((TrackRecordRes) TestEnv.call(activity, TrackRecordRes.class,
                new LogRecordRequest("get", "demo_click", ""))).getUtmSource());
    }

    @Test
    public void errorsReachTheCallerAsErrorRes() throws Exception {
        TestEnv.setUp();
        LoginActivity activity = start();
        String name = "protoerr" + System.currentTimeMillis();
        String token = ((RegisterInfoRes) TestEnv.call(activity, RegisterInfoRes.class, new RegisterRequest(name, "pass-1"))).getToken();

        // a wrong password answers the server's message, the fifth locks the user out with a wait time
        ErrorRes wrong = (ErrorRes) TestEnv.call(activity, LoginMyIDRes.class, new PasswordLoginRequest(name, "wrong"));
        // The server's message for a wrong password is passed through unchanged as getErrMsg.
        assertEquals(-1502, wrong.getCode());
        assertEquals("wrong user name or password", wrong.getErrMsg());
        // Four more wrong attempts make five in all. The last ErrorRes carries the lockout message
        // and a LoginMyIDRes body with wait time 60.
        for (int i = 0; i < 4; i++) {
            wrong = (ErrorRes) TestEnv.call(activity, LoginMyIDRes.class, new PasswordLoginRequest(name, "wrong"));
        }
        assertEquals("too many failed logins, try again later", wrong.getErrMsg());
        assertEquals(60, ((LoginMyIDRes) wrong.getBody()).getWaitTime());

        // a field changed after the request was signed no longer matches its authCode
        ErrorRes tampered = (ErrorRes) TestEnv.call(activity, LoginMyIDRes.class, new PasswordLoginRequest(name + "x", "pass-1") {
            // The request is built and signed for name + "x", but the query it sends names the
            // real user, so the authCode no longer matches the fields the server receives.
            @Override
            public String getQuery() throws UnsupportedEncodingException {
                return super.getQuery().replace("userName=" + name + "x", "userName=" + name);
            }
        });
        assertEquals("invalid authCode", tampered.getErrMsg());

        // billing answers unpaid
        ErrorRes card = (ErrorRes) TestEnv.call(activity, CardRes.class,
                new PayWithCardRequest(token, "123456789012", "wallet", "", null, "demo_card"));
        assertEquals("card rejected", card.getErrMsg());
        // Even when the card is refused, the parsed CardRes is kept as the ErrorRes body.
        assertTrue(card.getBody() instanceof CardRes);

        // an answer the res class cannot parse (app.getInfo has no login token) is an internal error
        ErrorRes parse = (ErrorRes) TestEnv.call(activity, LoginMyIDRes.class, new GetAppInfoRequest());
        // A parse failure gives code 3000 and the app's own internal_error string instead of any
        // server message.
        assertEquals(3000, parse.getCode());
        assertEquals(activity.getString(R.string.internal_error), parse.getErrMsg());

        // nothing listening at the backend address is a network error
        int closed;
        // Binding port 0 gets a free port, and closing the socket at the end of the try leaves
        // that port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String url = ProductFlavors.PRODUCTION.getUrl();
        // The changed URL must be undone, so the finally block restores the production URL even
        // when the call or the cast fails.
        pointAt("https://localhost:" + closed + "/api");
        ErrorRes network;
        try {
            network = (ErrorRes) TestEnv.call(activity, AppConfigRes.class, new GetAppInfoRequest());
        } finally {
            pointAt(url);
        }
        assertEquals(3001, network.getCode());
        assertEquals(activity.getString(R.string.check_your_network), network.getErrMsg());
        // No answer was received, so a network error has no body.
        assertNull(network.getBody());
    }

    /** Points the manifest's production URL at the given address, and the SDK at it as Channel.init does. */
    private static void pointAt(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // The metadata is changed on the shadow package manager's own PackageInfo, so later reads
        // of the manifest see the new URL; setEnv then reapplies the production environment.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.miterex.sdk.url.production", url);
        MiteRexSDKConfig.setEnv(ProductFlavors.PRODUCTION);
    }

    private static LoginActivity start() {
        // The SDK is initialised with a bare activity before LoginActivity is built, so the login
        // screen starts with an initialised SDK.
        MiteRexSDK.getInstance().initialize(Robolectric.buildActivity(Activity.class).setup().get());
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}
