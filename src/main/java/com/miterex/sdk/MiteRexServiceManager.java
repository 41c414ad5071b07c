/*
 * Keeps one bubble view and one menu view in an overlay window and turns menu taps into events on
 * the SDK bus. initialize must run first: it builds both views and fetches the WindowManager that
 * every add and remove goes through. showBubble and showWelcomeMessage attach the bubble,
 * onBubbleClick opens or closes the menu under it, and hideBubble, removeAllView and recycle
 * detach both. Every window change passes through addView and removeView, which skip views already
 * in the wanted state, so repeated show or hide calls do nothing.
 */
package com.miterex.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.internal.ServiceLocator;
import com.miterex.sdk.internal.data.ResourceProvider;
import com.miterex.sdk.internal.data.SessionManager;
import com.miterex.sdk.model.event.BaseEvent;
import com.miterex.sdk.uisdk.widget.BubbleLayout;
import com.miterex.sdk.uisdk.widget.MenuItemParentView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.PrefsUtils;

/**
 * The floating bubble (the app icon) drawn over the game in an overlay window while a user is
 * logged in; needs the overlay permission LoginActivity asks for. A tap opens a menu of SDK
 * screens; a row posts the event type MiteRexSDK.onEvent opens that screen for. Taps are ignored
 * while pref "bubble_clickabke" is false (a banner is showing).
 */
public class MiteRexServiceManager implements BubbleLayout.OnBubbleClickListener {
    /**
     * Created lazily by getInstance; every caller shares its windowManager, bubble and menu.
     */
    private static MiteRexServiceManager instance;
    private WindowManager windowManager;
    private BubbleLayout bubble;
    private LinearLayout menu;

    public static MiteRexServiceManager getInstance() {
        if (instance == null) {
            instance = new MiteRexServiceManager();
        }
        return instance;
    }

    /**
     * Builds the bubble once (again after recycle). Reads no session data: on the first start it
     * runs before SessionManager.init.
     */
    public void initialize() {
        if (bubble != null) {
            return;
        }
        Context context = MiteRexSdkApplication.getMiteRexAppContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 48 dp in pixels: at density 2.0 the icon is 96 px square and the bubble starts 192 px
        // below the top-left corner.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(context);
        icon.setImageResource(AppUtils.getAppIcon(context));
        bubble = new BubbleLayout(context);
        bubble.addView(icon, new FrameLayout.LayoutParams(size, size));
        bubble.setWindowManager(windowManager);
        // These params are kept on the bubble, and each later showBubble adds it with the params
        // the bubble then holds.
        bubble.setViewParams(windowParams(0, 2 * size));
        bubble.setOnBubbleClickListener(this);
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
    }

    /**
     * Detaches both views and then drops them, so the next initialize builds new ones;
     * windowManager is kept.
     */
    public void recycle() {
        removeAllView();
        bubble = null;
        menu = null;
    }

    public void showBubble() {
        // Does nothing before initialize or while no user is logged in.
        if (bubble != null && SessionManager.getInstance().isLoggedIn()) {
            addView(bubble, bubble.getViewParams());
        }
    }

    public void hideBubble() {
        // Closes the menu too, if it is open.
        removeAllView();
    }

    public void removeAllView() {
        removeView(menu);
        removeView(bubble);
    }

    /**
     * Greets the user on the first login of the app run (pref "first_call", set back to true by
     * MiteRexSDK.onDestroy) and shows the bubble.
     */
    public void showWelcomeMessage() {
        Context context = MiteRexSdkApplication.getMiteRexAppContext();
        if (PrefsUtils.getBoolean(context, "first_call", true)) {
            PrefsUtils.saveBoolean(context, "first_call", false);
            DialogUtils.showToast(ResourceProvider.getInstance().getString(R.string.login_success)
                    + " " + SessionManager.getInstance().getUserId());
        }
        showBubble();
    }

    @Override
    public void onBubbleClick(BubbleLayout bubbleLayout) {
        if (!PrefsUtils.getBoolean(bubbleLayout.getContext(), "bubble_clickabke", true)) {
            return;
        }
        // A tap while the menu is open closes it instead of rebuilding it.
        if (menu.getParent() != null) {
            removeView(menu);
            return;
        }
        MiteRexSDK sdk = MiteRexSDK.getInstance();
        // Rows are rebuilt on every open, so the allow flags are read again each time; the numbers
        // are the event types the rows post, in display order.
        menu.removeAllViews();
        addMenuItem(true, R.string.information, 8);
        addMenuItem(sdk.allowShowPromotion(), R.string.events, 5);
        addMenuItem(sdk.allowPayment(), R.string.mysquare_payment, 4);
        addMenuItem(true, R.string.mail_box, 6);
        addMenuItem(sdk.allowShowNews(), R.string.news, 2);
        addMenuItem(sdk.allowShowSettings(), R.string.setting, 3);
        // Puts the menu's top-left at the bubble's left edge, just below it: a bubble at y 192
        // that is 96 px high puts the menu at y 288.
        addView(menu, windowParams(bubble.getViewParams().x, bubble.getViewParams().y + bubble.getHeight()));
    }

    private void addMenuItem(boolean allowed, int title, final int eventType) {
        if (!allowed) {
            return;
        }
        MenuItemParentView item = new MenuItemParentView(menu.getContext());
        item.setTitle(ResourceProvider.getInstance().getString(title));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the event is posted, so it is gone whatever the
                // handler then opens.
                removeView(menu);
                ServiceLocator.getBus().post(new BaseEvent() {
                    @Override
                    public int getEventType() {
                        return eventType;
                    }
                });
            }
        });
        menu.addView(item);
    }

    private void addView(View view, WindowManager.LayoutParams params) {
        // Adding a view that already has a parent throws, and from Android 6.0 an overlay needs
        // the draw-over-apps permission; in either case the add is skipped.
        if (view.getParent() != null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(view.getContext()))) {
            return;
        }
        try {
            windowManager.addView(view, params);
        } catch (Exception e) {
            Logger.debugMessage(e.getMessage());
        }
    }

    private void removeView(View view) {
        // Skips null and detached views, so removing before initialize or removing twice does
        // nothing.
        if (view != null && view.getParent() != null) {
            windowManager.removeViewImmediate(view);
        }
    }

    private static WindowManager.LayoutParams windowParams(int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        return params;
    }
}
