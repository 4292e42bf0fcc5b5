/*
 * Hosts the app's main screen. Three tabs swap one of three settings fragments into the content
 * view, and the chosen index and title survive recreation. On start it shows or hides ads by
 * premium ownership and watches a PremiumViewModel for purchase messages and ownership changes. It
 * also asks for the overlay permission when that is missing. The static showPremiumPage builds the
 * premium dialog for any FragmentActivity and starts the purchase through the same view model
 * class; the observers set up in onCreate turn its status into toasts.
 */
package com.zenvinex.gestures;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.zenvinex.gestures.util.ToastHelper;

import navigation.gestures.swipe.buttons.control.R;

import ui.AppearanceFragment;
import ui.SettingsFragment;
import ui.StripSettingsFragment;

/**
 * The launcher screen: three pages, strips, appearance and settings, one at a time, switched by
 * the tabs below them.
 */
public class MainActivity extends AdBaseActivity implements View.OnClickListener {
    /**
     * TABS and TITLES are parallel: positions 0, 1 and 2 name the same page in both, and showPage
     * and onClick rely on that order.
     */
    private static final int[] TABS = {R.id.tab_strips, R.id.tab_appearance, R.id.tab_settings};
    private static final int[] TITLES = {R.string.title_page_strips, R.string.title_page_appearance, R.string.title_page_settings};

    private int page;
    PremiumViewModel premiumViewModel;

    /**
     * Offers premium, or tells that it is owned. A purchase's outcome comes back through the view
     * model's status.
     */
    public static void showPremiumPage(final FragmentActivity activity) {
        App app = (App) activity.getApplication();
        // With the activity as owner, the provider returns the view model that activity already
        // holds for this class. So when the activity is a MainActivity, the purchase status
        // reaches the observers it registered in onCreate.
        final PremiumViewModel model = new ViewModelProvider(activity,
                new PremiumViewModel.PremiumViewModelFactory(app.billingController)).get(PremiumViewModel.class);
        // Ownership is read once, when the dialog opens; a purchase that completes while the
        // dialog is shown does not change its text.
        boolean owned = app.getSettings().isDeviceAuthorized();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_premium)
                .setMessage(owned ? R.string.msg_premium_owned : R.string.msg_premium_description)
                .setNegativeButton(R.string.label_negative_dismiss, null);
        // Only a user without premium gets a Buy button; an owner sees the owned message and
        // Dismiss alone.
        if (!owned) {
            builder.setPositiveButton(R.string.label_buy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    model.purchase(activity, "premium");
                }
            });
        }
        builder.show();
    }

    public void showPremium(View view) {
        showPremiumPage(this);
    }

    /**
     * Whether the Cover service is on. With prompt, a service that is off is asked for through
     * the accessibility settings.
     */
    public boolean checkAccessibilityService(boolean prompt) {
        // The check names the Cover class of this package, so it reports on this app's own service
        // only.
        boolean on = SystemToggles.isAccessibilityServiceEnabled(this, getPackageName(), Cover.class.getName());
        if (!on && prompt) {
            SystemToggles.createAlertDialog(this, R.string.app_name, R.string.msg_enable_accessibility,
                    R.string.label_positive_ok, R.string.label_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        }
                    }, null, null);
        }
        // The result is the state before any prompt; a service turned on in settings shows up on a
        // later call.
        return on;
    }

    void showPage(int index) {
        Fragment fragment = index == 0 ? new StripSettingsFragment()
                : index == 1 ? new AppearanceFragment() : new SettingsFragment();
        // replace removes whatever fragment sits in R.id.content, so only one page is attached at
        // a time. A new fragment is built on every switch, even when the tab tapped is the current
        // page.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        page = index;
        setTitle(TITLES[index]);
    }

    @Override
    public void onClick(View view) {
        // A click on a view that is not one of the three tabs matches no index and changes
        // nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (view.getId() == TABS[i]) {
                showPage(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        App app = (App) getApplication();
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        // On recreation the fragment manager brings back the last page by itself, so only the
        // index and title are read back here instead of building the page again.
        if (savedInstanceState == null) {
            showPage(0);
        } else {
            // Example: leaving while on the settings tab saves 2, and TITLES[2] becomes the title
            // here.
            page = savedInstanceState.getInt("page");
            setTitle(TITLES[page]);
        }
        // Ads load only for users without premium; otherwise hideAds drops any interstitial.
        if (!app.getSettings().isDeviceAuthorized()) {
            showAds();
        } else {
            hideAds();
        }

        premiumViewModel = new ViewModelProvider(this,
                new PremiumViewModel.PremiumViewModelFactory(app.billingController)).get(PremiumViewModel.class);
        premiumViewModel.getStatus().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String status) {
                // A null status carries no message and is skipped.
                if (status != null) {
                    ToastHelper.showMessage(MainActivity.this, status);
                }
            }
        });
        premiumViewModel.observePremium().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean owned) {
                // Only a true value acts. False or null leaves the ads as they are, so ads shown
                // at onCreate stay until ownership becomes true.
                if (Boolean.TRUE.equals(owned)) {
                    hideAds();
                    // The settings page is told to drop its premium row only when it is the page
                    // shown now.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
                    if (fragment instanceof SettingsFragment) {
                        ((SettingsFragment) fragment).hidePremiumRow();
                    }
                }
            }
        });

        // The bars need the overlay permission, which the Cover service sends the user here for.
        if (!RequestPermissionActivity.hasOverlayPermission(this)) {
            SystemToggles.createAlertDialog(this, R.string.app_name, R.string.msg_need_overlay_permission,
                    R.string.label_positive_ok, R.string.label_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "package:" URI opens the overlay setting for this app directly.
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName())));
                        }
                    }, null, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can bring back the same tab and title after a rotation or a process
        // restore.
        outState.putInt("page", page);
    }
}
