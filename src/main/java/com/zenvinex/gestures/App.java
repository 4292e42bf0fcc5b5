/*
 * Application class that holds app-wide state for the gesture bars: lazily created settings and a
 * SwipeAction repository, the measured screen sizes, six BarConfig objects, a toast helper and the
 * billing objects. onCreate sets these up in order, measuring the screen before the settings,
 * repository and bars are built, and then starts the ads library and billing. Screen sizes are
 * re-measured on every configuration change, so code reading the getters sees the current
 * orientation.
 */
package com.zenvinex.gestures;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenvinex.gestures.BarConfig.Edge;
import com.google.android.gms.ads.MobileAds;
import com.zenvinex.gestures.util.ToastHelper;
import com.zenvinex.gestures.iapv4.BillingDataSource;
import com.zenvinex.gestures.iapv4.BillingRepository;

import navigation.gestures.swipe.buttons.control.R;

public class App extends Application {
    private SwipeAction repository;
    private Settings2 settings;

    public SwipeAction getRepository() {
        if (repository == null) {
            // SwipeAction reads the button size, so the settings are created and loaded first if
            // they are absent.
            repository = new SwipeAction(this, getSettings().buttonSize);
        }
        return repository;
    }

    public Settings2 getSettings() {
        if (settings == null) {
            settings = new Settings2(getApplicationContext());
            // Loading happens once, when the settings are first requested.
            settings.load();
        }
        return settings;
    }

    WindowManager windowManager;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    Point screenSize = new Point();
    /**
     * Filled by createBars, so every slot is null until onCreate has run.
     */
    BarConfig[] bars = new BarConfig[6];

    public ToastHelper toastHelper;

    // Portrait bars are stored in slots 0-2, landscape bars in slots 3-5.
    public BarConfig getBar(Edge edge, boolean portrait) {
        if (portrait) {
            switch (edge) {
                case LEFT:
                    return bars[0];
                case BOTTOM:
                    return bars[1];
                case RIGHT:
                    return bars[2];
            }
        } else {
            switch (edge) {
                case LEFT:
                    return bars[3];
                case BOTTOM:
                    return bars[4];
                case RIGHT:
                    return bars[5];
            }
        }
        // Reached only when the edge is none of the three handled cases.
        return null;
    }

    /**
     * On API 17 and above, the real size includes areas such as the system bars, which the display
     * metrics size leaves out.
     */
    public int getRealHeight() {
        return screenSize.y;
    }

    public int getRealWidth() {
        return screenSize.x;
    }

    public int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    void createBars() {
        bars[0] = new BarConfig(this, Edge.LEFT, true);
        bars[1] = new BarConfig(this, Edge.BOTTOM, true);
        bars[2] = new BarConfig(this, Edge.RIGHT, true);
        bars[3] = new BarConfig(this, Edge.LEFT, false);
        bars[4] = new BarConfig(this, Edge.BOTTOM, false);
        bars[5] = new BarConfig(this, Edge.RIGHT, false);

        bars[0].load();
        bars[1].load();
        bars[2].load();
        bars[3].load();
        bars[4].load();
        bars[5].load();

    }

    @SuppressLint("NewApi")
    public void updateScreenSize() {
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(screenSize);
        } else {
            // Before API 17 there is no real-size call, so the real size falls back to the metrics
            // size and both getter pairs return the same values.
            screenSize.set(getScreenWidth(), getScreenHeight());
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are stored, not read live, so they must be measured again whenever the
        // configuration changes.
        updateScreenSize();
    }

    public BillingDataSource billingDataSource;

    public BillingRepository billingController;

    @Override
    public void onCreate() {
        super.onCreate();


        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        updateScreenSize();
        // Forces the lazy settings and repository to be built at start-up instead of on first use
        // elsewhere.
        getSettings();
        getRepository();
        createBars();
        toastHelper = new ToastHelper(this);

        MobileAds.initialize(this, getString(R.string.ad_app_id));
        // The billing repository wraps the data source, which is obtained with the app's in-app,
        // subscription and auto-consume product lists.
        billingDataSource = BillingDataSource.getInstance(this, BillingRepository.INAPP_SKUS, BillingRepository.SUBSCRIPTION_SKUS, BillingRepository.AUTO_CONSUME_SKUS);
        billingController = new BillingRepository(billingDataSource);
    }
}
