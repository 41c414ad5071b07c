/*
 * Builds the signed-in user's information menu and sends each tap to a screen or action chosen by
 * the row's integer type. onViewCreated appends MenuItemParentView section headers and
 * MenuItemView rows to informationContainer in display order. Each row registers this fragment as
 * its click listener and carries a type number, and onItemClick switches on that number. On-screen
 * order and type numbers differ, so both methods have to be changed together when a row is added
 * or its type moves.
 */
package com.miterex.sdk.uisdk.extend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.account.ChangePasswordFragment;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.dialog.LanguageDialog;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.history.GamePaymentHistoryFragment;
import com.miterex.sdk.uisdk.payment.history.MyCoinHistoryFragment;
import com.miterex.sdk.uisdk.promotion.history.PromotionHistory;
import com.miterex.sdk.uisdk.widget.MenuItemParentView;
import com.miterex.sdk.uisdk.widget.MenuItemView;
import com.miterex.sdk.utils.LogoutUtils;

public class InformationFragment extends BaseFragment implements MenuItemView.ItemClickListener {
    /**
     * Vertical layout the headers and rows are appended to, once per onViewCreated.
     */
    private LinearLayout informationContainer;

    public static Fragment newInstance() {
        return new InformationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onItemClick(MenuItemView item) {
        // One bundle is made for every tap, but only type 2 fills it and passes it on; the other
        // screens get null.
        Bundle bundle = new Bundle();
        switch (item.getType()) {
            // Type 0 decides at tap time: an upgraded account goes to ChangePasswordFragment, any
            // other to UpgradeAccountFragment.
            case 0: {
                if (session.isUpgradedAccount()) {
                    getLoginActivity().setView(ChangePasswordFragment.newInstance(), true, null);
                } else {
                    getLoginActivity().setView(UpgradeAccountFragment.newInstance(), true, null);
                }
                break;
            }
            case 1: {
                getLoginActivity().setView(UpdateInformationFragment.newInstance(), true, null);
                break;
            }
            // Type 2 reuses ForgotPasswordFragment with FROM_UPDATE_INFO true, which hides its
            // username field and sends ChangeSecretQaRequest with the session token.
            case 2: {
                bundle.putBoolean("FROM_UPDATE_INFO", true);
                getLoginActivity().setView(ForgotPasswordFragment.newInstance(), true, bundle);
                break;
            }
            case 3: {
                getLoginActivity().setView(NewsFragment.newInstance(), true, null);

                break;
            }
            case 4: {
                getLoginActivity().setView(GamePaymentHistoryFragment.newInstance(), true, null);
                break;
            }
            case 5: {
                getLoginActivity().setView(MyCoinHistoryFragment.newInstance(), true, null);
                break;
            }
            // Type 6 applies the picked language through LogoutUtils, then dismisses the dialog
            // and finishes the activity.
            case 6: {
                final LanguageDialog languageDialog = new LanguageDialog(getLoginActivity());
                languageDialog.setListener(new LanguageDialog.LanguageListener() {
                    @Override
                    public void onLanguageSelected(String lang) {
                        LogoutUtils.changeLanguage(getLoginActivity(), lang);
                        languageDialog.dismiss();
                        getLoginActivity().finish();
                    }
                });
                languageDialog.show();
                break;
            }
            case 7: {
                MiteRexSDK.getInstance().logout(getLoginActivity(), false);
                break;
            }
            case 8: {
                getLoginActivity().setView(PromotionHistory.newInstance(), true, null);
                break;
            }
            case 9: {
                getLoginActivity().setView(GetFreeGiftFragment.newInstance(), true, null);
                break;
            }
            // Types outside 0 to 9 are ignored, so a row with a new type does nothing until a case
            // is added here.
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTextIfValid(view.findViewById(R.id.title), getString(R.string.information));
        informationContainer = view.findViewById(R.id.informationContainer);

        //Account
        MenuItemParentView accountTitle = new MenuItemParentView(getContext());
        // Section headers are MenuItemParentView and get no click listener; only MenuItemView rows
        // report taps.
        accountTitle.setTitle(getString(R.string.account));
        informationContainer.addView(accountTitle);

        //Change Password or Upgrade Account
        MenuItemView changePasswordInfoMenuItemView = new MenuItemView(getContext());
        changePasswordInfoMenuItemView.setOnClickListener(this);
        // The title is chosen when the view is built, so it matches what type 0 opens only while
        // the upgrade state does not change during this view.
        if (session.isUpgradedAccount()) {
            changePasswordInfoMenuItemView.setMenuTitle(getString(R.string.change_password));
        } else {
            changePasswordInfoMenuItemView.setMenuTitle(getString(R.string.upgrade_account));
        }
        changePasswordInfoMenuItemView.setIcon(R.drawable.ic_activate_id);
        changePasswordInfoMenuItemView.setType(0);
        // This is the only row that turns on the help indicator.
        changePasswordInfoMenuItemView.setHelpVisible(true);
        informationContainer.addView(changePasswordInfoMenuItemView);

        //Update Info
        MenuItemView updateInfoMenuItemView = new MenuItemView(getContext());
        updateInfoMenuItemView.setOnClickListener(this);
        updateInfoMenuItemView.setMenuTitle(getString(R.string.update_info));
        updateInfoMenuItemView.setIcon(R.drawable.ic_info);
        updateInfoMenuItemView.setType(1);
        informationContainer.addView(updateInfoMenuItemView);

        //Security
        MenuItemView securityMenuItemView = new MenuItemView(getContext());
        securityMenuItemView.setOnClickListener(this);
        securityMenuItemView.setMenuTitle(getString(R.string.security));
        securityMenuItemView.setIcon(R.drawable.ic_security);
        // The last row of each section calls setShowLine(false), while rows above it keep the
        // default or set true.
        securityMenuItemView.setShowLine(false);
        securityMenuItemView.setType(2);
        informationContainer.addView(securityMenuItemView);

        MenuItemParentView giftTitle = new MenuItemParentView(getContext());
        // This header is the one whose title is a literal rather than a string resource.
        giftTitle.setTitle("Gift");
        informationContainer.addView(giftTitle);

        //Free Gifts
        MenuItemView freeGiftMenuItemView = new MenuItemView(getContext());
        freeGiftMenuItemView.setOnClickListener(this);
        freeGiftMenuItemView.setMenuTitle(getString(R.string.free_gifts));
        freeGiftMenuItemView.setIcon(R.drawable.ic_card_giftcard_white_24dp);
        freeGiftMenuItemView.setShowLine(false);
        // Type 9 is second on screen but the highest type number; onItemClick opens
        // GetFreeGiftFragment for it.
        freeGiftMenuItemView.setType(9);
        informationContainer.addView(freeGiftMenuItemView);

        //News
        MenuItemParentView newsTitle = new MenuItemParentView(getContext());
        newsTitle.setTitle(getString(R.string.news));
        informationContainer.addView(newsTitle);

        //News
        MenuItemView newsMenuItemView = new MenuItemView(getContext());
        newsMenuItemView.setOnClickListener(this);
        newsMenuItemView.setMenuTitle(getString(R.string.news));
        newsMenuItemView.setIcon(R.drawable.ic_content);
        newsMenuItemView.setShowLine(false);
        // Type 3 opens NewsFragment.
        newsMenuItemView.setType(3);
        informationContainer.addView(newsMenuItemView);

        //History
        MenuItemParentView transactionHistoryTitle = new MenuItemParentView(getContext());
        transactionHistoryTitle.setTitle(getString(R.string.transaction_history));
        informationContainer.addView(transactionHistoryTitle);

        //Game Payment History
        MenuItemView gamePaymentHistoryMenuItemView = new MenuItemView(getContext());
        gamePaymentHistoryMenuItemView.setOnClickListener(this);
        gamePaymentHistoryMenuItemView.setMenuTitle(getString(R.string.game_payment_history));
        gamePaymentHistoryMenuItemView.setIcon(R.drawable.ic_monetization_on_white_24dp);
        // Types 4 and 5 open the game payment and MyCoin history screens.
        gamePaymentHistoryMenuItemView.setType(4);
        informationContainer.addView(gamePaymentHistoryMenuItemView);

        //MyCoin Payment History
        MenuItemView myCoinPaymentHistoryMenuItemView = new MenuItemView(getContext());
        myCoinPaymentHistoryMenuItemView.setOnClickListener(this);
        myCoinPaymentHistoryMenuItemView.setMenuTitle(getString(R.string.mycoin_payment_history));
        myCoinPaymentHistoryMenuItemView.setIcon(R.drawable.ic_monetization_on_white_24dp);
        myCoinPaymentHistoryMenuItemView.setShowLine(true);
        myCoinPaymentHistoryMenuItemView.setType(5);
        informationContainer.addView(myCoinPaymentHistoryMenuItemView);


        //Game Promotion History
        MenuItemView promotionHistoryMenuItemView = new MenuItemView(getContext());
        promotionHistoryMenuItemView.setOnClickListener(this);
        promotionHistoryMenuItemView.setMenuTitle(getString(R.string.game_promotion_history));
        promotionHistoryMenuItemView.setIcon(R.drawable.ic_history_white_24dp);
        promotionHistoryMenuItemView.setShowLine(false);
        // Type 8 is listed in the history section, after type 5 and before the settings rows, and
        // opens PromotionHistory.
        promotionHistoryMenuItemView.setType(8);
        informationContainer.addView(promotionHistoryMenuItemView);

        //Setting
        MenuItemParentView settingTitle = new MenuItemParentView(getContext());
        settingTitle.setTitle(getString(R.string.setting));
        informationContainer.addView(settingTitle);

        //Change Language
        MenuItemView changeLanguageMenuItemView = new MenuItemView(getContext());
        changeLanguageMenuItemView.setOnClickListener(this);
        changeLanguageMenuItemView.setMenuTitle(getString(R.string.change_language));
        changeLanguageMenuItemView.setIcon(R.drawable.ic_language);
        // Type 6 shows LanguageDialog instead of pushing a fragment.
        changeLanguageMenuItemView.setType(6);
        informationContainer.addView(changeLanguageMenuItemView);

        //Logout
        MenuItemView logoutMenuItemView = new MenuItemView(getContext());
        logoutMenuItemView.setOnClickListener(this);
        logoutMenuItemView.setMenuTitle(getString(R.string.logout));
        logoutMenuItemView.setIcon(R.drawable.ic_power_settings_new_white_48dp);
        logoutMenuItemView.setShowLine(false);
        // Type 7 logs out through MiteRexSDK rather than opening a screen.
        logoutMenuItemView.setType(7);
        informationContainer.addView(logoutMenuItemView);
    }

    /**
     * Empty override: back presses get no handling of their own here.
     */
    @Override
    public void onBackPress() {

    }
}
