/*
 * Drives the SDK's Android entry points under Robolectric and checks what they produce. These are
 * the notifications posted by the two push services, the channel taken from an install referrer, a
 * deep link or a config asset, and the log.track, log.submit and log.record requests the game
 * sends to the test backend when it starts, logs in and closes. Each test begins with
 * TestEnv.setUp, which resets the SDK singletons and points the app at the backend. Requests
 * finish on background threads, so the tests wait with TestEnv.await. The backend's request log is
 * shared by every test in the JVM, so counts are read before an action and the assertions index
 * only what that action added.
 */
package com.miterex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.notifications.NotificationsManager;
import com.google.firebase.messaging.RemoteMessage;
import com.miterex.sdk.activity.DeepLinkActivity;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.PrefsUtils;
import com.telrorix.chakraninja.GameActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Push notifications, install referrer, deep link, device tracking and the channel they feed. */
@RunWith(RobolectricTestRunner.class)
public class PushAndTrackingTest {
    /**
     * The Robolectric application that the services and activities run in; the assertions read its
     * notification manager, package manager, resources and settings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fcmPushPostsANotificationThatOpensTheGame() throws Exception {
        TestEnv.setUp();
        FCMListenerService fcm = Robolectric.buildService(FCMListenerService.class).create().get();
        // An empty RemoteMessage must post no notification.
        fcm.onMessageReceived(new RemoteMessage());
        assertEquals(0, notifications().size());

        // With a null title the notification falls back to the app_name string. The FCM path posts
        // under id 456, so each later push replaces the earlier one under that same id.
        fcm.onMessageReceived(new RemoteMessage(null, "Your energy is full"));
        assertEquals(app.getString(R.string.app_name), shadowOf(notifications().getNotification(456)).getContentTitle());

        fcm.onMessageReceived(new RemoteMessage("Boss raid", "The raid starts now"));
        Notification shown = notifications().getNotification(456);
        assertEquals("Boss raid", shadowOf(shown).getContentTitle());
        assertEquals("The raid starts now", shadowOf(shown).getContentText());
        // Tapping must launch GameActivity; the shadow's saved intent is the one wrapped in the
        // PendingIntent.
        assertEquals(GameActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void gcmPushShowsTheCardOrANotificationWhoseOpeningIsLogged() throws Exception {
        TestEnv.setUp();
        // GameActivity is built from the notification's intent further down, so the expansion file
        // it looks for is put in place first.
        TestEnv.writeObb("data/level1.txt", "level one");
        GCMListenerService gcm = Robolectric.buildService(GCMListenerService.class).create().get();
        // A body with no title must post nothing: the zero count checked after the card push
        // covers this push too.
        gcm.onHandleIntent(new Intent().putExtra("body", "no title"));
        NotificationsManager.presented = null;
        // An fb_push_card extra hands the push to NotificationsManager instead of posting a system
        // notification. presented is cleared first so the check sees only this call.
        gcm.onHandleIntent(new Intent().putExtra("fb_push_card", "{}").putExtra("title", "Card"));
        assertEquals("{}", NotificationsManager.presented.getString("fb_push_card"));
        assertEquals(0, notifications().size());

        gcm.onHandleIntent(new Intent().putExtra("title", "Daily gift").putExtra("body", "Claim it today"));
        // Title-and-body pushes from the GCM path post under id 123.
        Notification shown = notifications().getNotification(123);
        assertEquals("Daily gift", shadowOf(shown).getContentTitle());
        assertEquals("Claim it today", shadowOf(shown).getContentText());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
        // Opening the game with the notification's intent must log the open through
        // AppEventsLogger, carrying the push title. pushOpened is cleared first so a value left by
        // an earlier test cannot pass the check.
        AppEventsLogger.pushOpened = null;
        Robolectric.buildActivity(GameActivity.class, open).setup();
        assertEquals("Daily gift", AppEventsLogger.pushOpened.getString("title"));
    }

    @Test
    public void installReferrerSetsTheChannel() throws Exception {
        TestEnv.setUp();
        // The referrer helper waits until the channel equals the referrer's utm_source. After
        // that, the source google-play must read back as the number 1111, while medium and
        // campaign stay as text.
        referrer("utm_source=google-play&utm_medium=organic&utm_campaign=spring");
        assertEquals(1111, AppUtils.getInstallUtmSource());
        assertEquals("organic", AppUtils.getInstallUserSource());
        assertEquals("spring", AppUtils.getInstallCampaign());
        // A trailing key with no value (gclid) must not disturb the other parameters; this second
        // referrer overwrites medium and campaign.
        referrer("utm_source=fb_ads&utm_medium=cpc&utm_campaign=launch_week&gclid");
        assertEquals("cpc", AppUtils.getInstallUserSource());
        assertEquals("launch_week", AppUtils.getInstallCampaign());
    }

    @Test
    public void deepLinkCachesItsSourceAndStartsTheGame() throws Exception {
        TestEnv.setUp();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("miterex://open?utm_source=fb_post"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, view).setup().get();
        // DeepLinkActivity forwards to GameActivity and finishes itself at once.
        assertEquals(GameActivity.class.getName(), shadowOf(deepLink).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deepLink.isFinishing());
        // The link's source is cached in the background, so the test polls until
        // getInstallUtmSource returns 2222 and then expects the channel to be the link's
        // utm_source.
        TestEnv.await("the deep link's source", () -> AppUtils.getInstallUtmSource() == 2222);
        assertEquals("fb_post", AppUtils.getChannel());
    }

    @Test
    public void startTracksTheDeviceAndLogsStartRecordAndClose() throws Exception {
        TestEnv.setUp();
        TestEnv.writeObb("data/level1.txt", "level one");
        // Replaces the ANDROID_ID written by setUp, so the device fields in the requests below can
        // be matched against this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // as on a device
        // The counts are taken before the start so that get(tracks) and get(submits) pick the
        // first request this start sends.
        int tracks = TestEnv.requests("log.track").size();
        int submits = TestEnv.requests("log.submit").size();
        ActivityController<GameActivity> start = startGame();
        // Once the track response arrives, the game's channel listener logs onDetectUtmSource
        // under the game tag; stand_in_track is the source the backend answers this track with.
        TestEnv.await("the tracked utm source", () -> detected("stand_in_track"));
        Map<String, String> track = TestEnv.requests("log.track").get(tracks);
        // The three fields are joined into one string so that a single assertion shows all of them
        // when it fails.
        assertEquals("miterex-demo-app Android get", track.get("appId") + " " + track.get("osType") + " " + track.get("type"));
        // screenSize must be three decimal numbers separated by x.
        assertTrue(track.get("screenSize").matches("\\d+x\\d+x\\d+"));
        assertEquals("stand_in_track", AppUtils.getChannel());

        TestEnv.await("app_start", () -> TestEnv.requests("log.submit").size() > submits);
        Map<String, String> submit = TestEnv.requests("log.submit").get(submits);
        // The app_start submit must carry SDKVersion 3 and the ANDROID_ID set above as device, and
        // its density and dpi must mirror the display metrics.
        assertEquals("app_start Android 3", submit.get("type") + " " + submit.get("osType") + " " + submit.get("SDKVersion"));
        assertEquals("a1b2c3d4e5f60718", submit.get("device"));
        assertEquals(app.getResources().getDisplayMetrics().density + "/" + app.getResources().getDisplayMetrics().densityDpi,
                submit.get("density") + "/" + submit.get("dpi"));

        // A pending action is read from miterex_game_sdk/<package>.txt on external storage;
        // demo_click written there must come back as the action field of log.record.
        File stored = new File(Environment.getExternalStorageDirectory(), "miterex_game_sdk/" + app.getPackageName() + ".txt");
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write("{\"action\":\"demo_click\"}".getBytes("UTF-8"));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int records = TestEnv.requests("log.record").size();
        // The login button starts LoginActivity for a result, and that activity is built from the
        // intent so its setup sends the record.
        start.get().loginButton.performClick();
        Robolectric.buildActivity(LoginActivity.class, TestEnv.nextStarted(start.get())).setup();
        // The record's response switches the channel to demo_campaign, which is how the test knows
        // the request finished.
        TestEnv.await("the recorded utm source", () -> "demo_campaign".equals(AppUtils.getChannel()));
        Map<String, String> record = TestEnv.requests("log.record").get(records);
        assertEquals("get demo_click miterex-demo-app", record.get("type") + " " + record.get("action") + " " + record.get("appId"));
        assertEquals("a1b2c3d4e5f60718", record.get("deviceId"));

        // Tearing the activity down must send an app_close submit; anyMatch is used because other
        // submits can arrive in between.
        start.pause().stop().destroy();
        TestEnv.await("app_close", () -> TestEnv.requests("log.submit").stream().anyMatch(r -> "app_close".equals(r.get("type"))));
    }

    @Test
    public void aFailedDeviceTrackIsTriedAgainAtTheNextStartUntilOneSucceeds() throws Exception {
        TestEnv.setUp();
        TestEnv.writeObb("data/level1.txt", "level one");
        int tracks = TestEnv.requests("log.track").size();
        // MiteRexSDKConfig reads the SDK's store when first loaded
        SessionManager.getInstance().init(Robolectric.buildActivity(Activity.class).get());
        // APP_ID is swapped for an unknown one so the first start's track fails and the channel
        // stays in_app. The finally block restores it whatever happens, so later tests keep the
        // real id.
        String appId = MiteRexSDKConfig.APP_ID;
        MiteRexSDKConfig.APP_ID = "unknown-app";
        try {
            startGame();
            TestEnv.await("the failed track", () -> detected("in_app"));
        } finally {
            MiteRexSDKConfig.APP_ID = appId;
        }
        // A second setUp resets the singletons as a fresh launch would, but it keeps the
        // preferences. Because the earlier track never succeeded, the next start sends it again.
        TestEnv.setUp();
        startGame();
        TestEnv.await("the tracked utm source", () -> detected("stand_in_track"));
        // Exactly two tracks: the failed one and the retry. The track_request preference turns
        // true only after one succeeds.
        assertEquals(tracks + 2, TestEnv.requests("log.track").size());
        TestEnv.await("track done", () -> PrefsUtils.getBoolean(app, "track_request", false));
    }

    @Test
    public void channelIsTheConfigChannelThenTheCachedSourceThenInApp() throws Exception {
        TestEnv.setUp();
        // With no config asset and nothing cached, the channel is in_app.
        assertEquals("in_app", AppUtils.getChannel());
        AppUtils.cacheUtmSource("cached_src");
        assertEquals("cached_src", AppUtils.getChannel());
        // the config asset is added to the app's assets (as an extra asset path) while the fixed channel is checked
        AssetManager assets = app.getAssets();
        // The current asset set is saved so that finally can put it back and later tests see no
        // config asset.
        Object original = ReflectionHelpers.callInstanceMethod(assets, "getApkAssets");
        File apk = new File(app.getCacheDir(), "config.apk");
        // A zip laid out like an APK, with the config JSON under assets/config_mysquarsdk;
        // addAssetPath loads it like any package's assets.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/config_mysquarsdk/miterex_sdk_config.json"));
            zip.write("{\"channel\":\"store_fixed\"}".getBytes("UTF-8"));
        }
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        try {
            assertEquals("store_fixed", AppUtils.getChannel());
            // While the fixed channel is present, caching a new source must not take effect: after
            // the restore, cached_src is still returned.
            AppUtils.cacheUtmSource("ignored_src");
        } finally {
            ReflectionHelpers.callInstanceMethod(assets, "setApkAssets",
                    ClassParameter.from(ApkAssets[].class, original), ClassParameter.from(boolean.class, true));
        }
        assertEquals("cached_src", AppUtils.getChannel());
    }

    @Test
    public void manifestLetsAndroidStartTheReceiverServicesAndDeepLink() {
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();
        // Each lookup resolves a manifest declaration through its intent, so renaming a class or
        // dropping an intent filter fails here.
        assertEquals(InstallListener.class.getName(), pm.queryBroadcastReceivers(
                new Intent("com.android.vending.INSTALL_REFERRER").setPackage(pkg), 0).get(0).activityInfo.name);
        assertEquals(FCMListenerService.class.getName(),
                pm.resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg), 0).serviceInfo.name);
        assertEquals(GCMListenerService.class.getName(),
                pm.resolveService(new Intent(app, GCMListenerService.class), 0).serviceInfo.name);
        assertEquals(DeepLinkActivity.class.getName(), pm.resolveActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("miterex://open?utm_source=x")).addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
        // the pushes are posted without a notification channel: shown only for targets below Android 8
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
    }

    private ShadowNotificationManager notifications() {
        // Shadow of the system notification manager; getNotification looks a notification up by
        // the id it was posted with.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void referrer(String referrer) {
        // Prefixing ? lets Uri parse the referrer as a query string. For example,
        // utm_source=fb_ads&utm_medium=cpc gives fb_ads, which is the channel awaited after the
        // receiver runs.
        String source = Uri.parse("?" + referrer).getQueryParameter("utm_source");
        new InstallListener().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        TestEnv.await("the referrer's source", () -> source.equals(AppUtils.getChannel()));
    }

    /** The game's launcher activity started; its channel's listener logs each detected utm source. */
    private static ActivityController<GameActivity> startGame() {
        // setup drives create, start, postCreate, resume and visible, so the start-time tracking
        // runs.
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    private static boolean detected(String utmSource) {
        // Only an exact match counts, so a source that merely contains the text does not.
        return ShadowLog.getLogsForTag("game").stream().anyMatch(log -> log.msg.equals("onDetectUtmSource:" + utmSource));
    }
}
