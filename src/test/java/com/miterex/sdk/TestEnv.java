package com.miterex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import com.miterex.backend.BackendServer;
import com.miterex.sdk.utils.PrefsUtils;
import com.miterex.sdk.internal.HttpClient;
import com.miterex.sdk.internal.ServiceLocator;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.internal.RequestTask;
import com.miterex.sdk.model.request.ApiRequest;
import com.miterex.sdk.model.res.ErrorRes;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: one backend stand-in per JVM, the app pointed at it, fresh SDK singletons per test. */
public final class TestEnv {
    private static BackendServer backend;
    private static final String[] SINGLETONS = {"com.miterex.sdk.internal.data.SessionManager",
            "com.miterex.sdk.internal.data.ResourceProvider", "com.miterex.sdk.internal.TrackingManager",
            "com.miterex.sdk.internal.data.FileStorage", "com.miterex.sdk.utils.InputValidator"};

    private TestEnv() {
    }

    /** Call first in each test: the SDK starts afresh on this test's application and talks to the backend. */
    public static BackendServer setUp() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        for (String name : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
        }
        // these three are made here at once, not dropped: their getInstance is unsynchronized, and a request thread left from the test before
        // must not race this test's first call into a second object (MiteRexSDK's would have no activity)
        for (Class<?> lazy : new Class<?>[]{MiteRexSDK.class, MiteRexServiceManager.class, HttpClient.class}) {
            ReflectionHelpers.setStaticField(lazy, "instance", ReflectionHelpers.callConstructor(lazy));
        }
        ((Map<?, ?>) ReflectionHelpers.getField(ServiceLocator.getBus(), "handlersByType")).clear();
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID (Robolectric's has none); the log.* requests send it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2468");
        // the player chose English, whose texts the tests read (HubJobsTest starts from the default, Myanmar)
        PrefsUtils.saveString(app, "language_id", "en");
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        String url = "https://localhost:" + backend.getPort() + "/api";
        for (String flavor : new String[]{"production", "staging", "development"}) {
            meta.putString("com.miterex.sdk.url." + flavor, url);
        }
        return backend;
    }

    /** The backend stand-in that setUp started. */
    public static BackendServer backend() {
        return backend;
    }

    /** Test-only: with true, the stand-in's card, phone bill and wallet charges succeed (it has no switch of its own). */
    public static void setBillingPaid(boolean paid) {
        synchronized (backend) {
            ReflectionHelpers.setField(backend, "billingPaid", paid);
        }
    }

    /** Test-only: puts coins into a user's wallet on the stand-in (its wallets start at 0). */
    public static void setWalletCoin(String userName, int coins) {
        synchronized (backend) {
            Object user = ((Map<?, ?>) ReflectionHelpers.getField(backend, "users")).get(userName.toLowerCase());
            ReflectionHelpers.setField(user, "wallet", coins);
        }
    }

    /** Runs the main looper until the condition holds (background requests finish on their own threads). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                List<Map<String, String>> log = backend.requestLog();
                throw new AssertionError("timed out waiting for " + what + "; requests: " + log.size() + ", last: "
                        + (log.isEmpty() ? null : log.get(log.size() - 1).get("do")) + "; dialogs: " + ShadowDialog.getShownDialogs());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first dialog of this class still showing, or null (another may show over it). */
    public static <D extends Dialog> D shownDialog(Class<D> type) {
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** Closes the banner that follows a login, as the player does (the bubble takes no taps while it shows). */
    public static void closeBanner() {
        await("the banner", () -> shownDialog(BannerDialog.class) != null);
        shownDialog(BannerDialog.class).findViewById(R.id.close_img_popup).performClick();
    }

    /** The actions the backend received with this "do", newest last. */
    public static List<Map<String, String>> requests(String action) {
        return backend.requestLog().stream().filter(r -> action.equals(r.get("do"))).collect(java.util.stream.Collectors.toList());
    }

    /** Puts the game's main expansion file where Play leaves it: a zip with the given entries (name, content). */
    public static File writeObb(String... entries) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + app.getPackageName() + "/main." + version + "." + app.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (int i = 0; i + 1 < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return obb;
    }

    /** The activity the given one started last, built and resumed, with the result routed back on finish. */
    public static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Runs one request the way the screens do (RequestTask on a BaseActivity): the parsed res, or the ErrorRes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object call(Activity activity, Class<?> res, ApiRequest request) {
        Object[] out = new Object[1];
        new RequestTask(activity, res, new RequestTask.ResultCallback<Object>() {
            public void onSuccess(Object r) {
                out[0] = r;
            }

            public void onError(ErrorRes e) {
                out[0] = e;
            }
        }).execute(request);
        await(request.getClass().getSimpleName(), () -> out[0] != null);
        return out[0];
    }
}
