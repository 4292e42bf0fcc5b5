/*
 * Settings screen listing six rows, one for each screen edge (left, bottom, right) in portrait and
 * in landscape. onViewCreated builds the rows with their switches set from each stored bar's
 * active flag, places them under portrait and landscape headings, and registers the fragment as
 * click and checked listener. Toggling a switch maps the button back to its edge and orientation,
 * saves that bar, and applies the change through the running Cover service or else asks
 * MainActivity to check the accessibility service. Clicking a row opens ButtonSettingActivity for
 * that strip and counts the click toward an interstitial ad.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.zenvinex.gestures.AdBaseActivity;
import com.zenvinex.gestures.App;
import com.zenvinex.gestures.BarConfig;
import com.zenvinex.gestures.Cover;
import com.zenvinex.gestures.MainActivity;

import navigation.gestures.swipe.buttons.control.R;

import ui.strips.ButtonSettingActivity;

public class StripSettingsFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private StripRow rowLeftPortrait;
    private StripRow rowBottomPortrait;
    private StripRow rowRightPortrait;
    private StripRow rowLeftLandscape;
    private StripRow rowBottomLandscape;
    private StripRow rowRightLandscape;
    
    /**
     * Saves the bar before notifying. If Cover is running, it receives the updated config.
     * Otherwise, a MainActivity host is asked to check the accessibility service. getActivity()
     * must be non-null here.
     */
    private void updateGesture(BarConfig.Edge position, boolean isPortrait, boolean on) {
        App app = (App) getActivity().getApplication();
        BarConfig strip = app.getBar(position, isPortrait);
        strip.setActive(on);
        strip.save();

        Cover coverService = Cover.getInstance();
        if (coverService != null) {
            coverService.onBarChanged(strip);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).checkAccessibilityService(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
        // Rows are matched by reference identity of their switch button. A button that matches no
        // row is ignored.
        if (rowLeftPortrait.switchButton == compoundButton) {
            updateGesture(BarConfig.Edge.LEFT, true, isOn);
        } else if (rowBottomPortrait.switchButton == compoundButton) {
            updateGesture(BarConfig.Edge.BOTTOM, true, isOn);
        } else if (rowRightPortrait.switchButton == compoundButton) {
            updateGesture(BarConfig.Edge.RIGHT, true, isOn);
        } else if (rowLeftLandscape.switchButton == compoundButton) {
            updateGesture(BarConfig.Edge.LEFT, false, isOn);
        } else if (rowBottomLandscape.switchButton == compoundButton) {
            updateGesture(BarConfig.Edge.BOTTOM, false, isOn);
        } else if (rowRightLandscape.switchButton == compoundButton) {
            updateGesture(BarConfig.Edge.RIGHT, false, isOn);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch encodes its edge and orientation under the extra "S". maybeShowAd runs after
        // startActivity.
        if (view == rowLeftPortrait.getRootView()) {
            Intent intent = new Intent(getActivity(), ButtonSettingActivity.class);
            intent.putExtra("S", ButtonSettingActivity.encodeStrip(BarConfig.Edge.LEFT, true));
            startActivity(intent);
            maybeShowAd();
        }
        else if (view == rowBottomPortrait.getRootView()) {
            Intent intent = new Intent(getActivity(), ButtonSettingActivity.class);
            intent.putExtra("S", ButtonSettingActivity.encodeStrip(BarConfig.Edge.BOTTOM, true));
            startActivity(intent);
            maybeShowAd();
        }
        else if (view == rowRightPortrait.getRootView()) {
            Intent intent = new Intent(getActivity(), ButtonSettingActivity.class);
            intent.putExtra("S", ButtonSettingActivity.encodeStrip(BarConfig.Edge.RIGHT, true));
            startActivity(intent);
            maybeShowAd();
        }
        else if (view == rowLeftLandscape.getRootView()) {
            Intent intent = new Intent(getActivity(), ButtonSettingActivity.class);
            intent.putExtra("S", ButtonSettingActivity.encodeStrip(BarConfig.Edge.LEFT, false));
            startActivity(intent);
            maybeShowAd();
        }
        else if (view == rowBottomLandscape.getRootView()) {
            Intent intent = new Intent(getActivity(), ButtonSettingActivity.class);
            intent.putExtra("S", ButtonSettingActivity.encodeStrip(BarConfig.Edge.BOTTOM, false));
            startActivity(intent);
            maybeShowAd();
        }
        else if (view == rowRightLandscape.getRootView()) {
            Intent intent = new Intent(getActivity(), ButtonSettingActivity.class);
            intent.putExtra("S", ButtonSettingActivity.encodeStrip(BarConfig.Edge.RIGHT, false));
            startActivity(intent);
            maybeShowAd();
        }
    }

    /**
     * Counts row clicks for the life of this fragment instance, starting at 0.
     */
    int clickCount;

    // Shows an interstitial on every second click unless ads are disabled
    void maybeShowAd() {
        // An authorized device returns before the counter moves, so its clicks are never counted.
        if (settings.isDeviceAuthorized()) {
            return;
        }
        // The first click makes clickCount 1, which is odd, so it returns. The second makes it 2
        // and goes on to the interstitial.
        if (++clickCount % 2 != 0) {
            return;
        }
        ((AdBaseActivity) getActivity()).showInterstitialOrRun(null);
    }

    @Override
    public void onResume() {
        // After super.onResume(), each switch gets its cached state back without firing the change
        // callback.
        super.onResume();
        // The rows are created in onViewCreated, which the fragment lifecycle runs before
        // onResume, so these fields are set by now.
        rowLeftPortrait.restoreSwitch();
        rowBottomPortrait.restoreSwitch();
        rowRightPortrait.restoreSwitch();
        rowLeftLandscape.restoreSwitch();
        rowBottomLandscape.restoreSwitch();
        rowRightLandscape.restoreSwitch();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The host activity serves as the Context for inflating every row.
        FragmentActivity hostActivity = getActivity();

        // Each switch starts from the stored bar's active flag and is set without an event, so
        // building the rows saves nothing. A 0 description and suffix select the plain row layout.
        rowLeftPortrait = new StripRow(hostActivity, rowContainer, navigation.gestures.swipe.buttons.control.R.drawable.icon_strip_portrait_left_32, navigation.gestures.swipe.buttons.control.R.string.row_left_strip, 0, 0, true, app.getBar(BarConfig.Edge.LEFT, true).active);
        rowBottomPortrait = new StripRow(hostActivity, rowContainer, navigation.gestures.swipe.buttons.control.R.drawable.icon_strip_portrait_bottom_32, navigation.gestures.swipe.buttons.control.R.string.row_bottom_strip, 0,0, true, app.getBar(BarConfig.Edge.BOTTOM, true).active);
        rowRightPortrait = new StripRow(hostActivity, rowContainer, navigation.gestures.swipe.buttons.control.R.drawable.icon_strip_portrait_right_32, navigation.gestures.swipe.buttons.control.R.string.row_right_strip, 0,0,true, app.getBar(BarConfig.Edge.RIGHT, true).active);
        rowLeftLandscape = new StripRow(hostActivity, rowContainer, navigation.gestures.swipe.buttons.control.R.drawable.icon_strip_landscape_left_32, R.string.row_left_strip, 0,0,true, app.getBar(BarConfig.Edge.LEFT, false).active);
        rowBottomLandscape = new StripRow(hostActivity, rowContainer, navigation.gestures.swipe.buttons.control.R.drawable.icon_strip_landscape_bottom_32, R.string.row_bottom_strip, 0,0,true, app.getBar(BarConfig.Edge.BOTTOM, false).active);
        rowRightLandscape = new StripRow(hostActivity, rowContainer, navigation.gestures.swipe.buttons.control.R.drawable.icon_strip_landscape_right_32, R.string.row_right_strip, 0,0,true, app.getBar(BarConfig.Edge.RIGHT, false).active);
        // The order of addView calls sets the order on screen: portrait heading, three portrait
        // rows, a space, landscape heading, three landscape rows.
        addDividerTitle(rowContainer, inflater, getLabel(R.string.title_tab_portrait));
        rowContainer.addView(rowLeftPortrait.getRootView());
        rowContainer.addView(rowBottomPortrait.getRootView());
        rowContainer.addView(rowRightPortrait.getRootView());
        addSpace(rowContainer, inflater);
        addDividerTitle(rowContainer, inflater, getLabel(R.string.title_tab_landscape));
        rowContainer.addView(rowLeftLandscape.getRootView());
        rowContainer.addView(rowBottomLandscape.getRootView());
        rowContainer.addView(rowRightLandscape.getRootView());
        rowLeftPortrait.setOnClickListener(this);
        rowBottomPortrait.setOnClickListener(this);
        rowRightPortrait.setOnClickListener(this);
        rowLeftLandscape.setOnClickListener(this);
        rowBottomLandscape.setOnClickListener(this);
        rowRightLandscape.setOnClickListener(this);

        // The checked listener is attached after the initial switch states are applied, so only
        // user toggles reach onCheckedChanged.
        rowLeftPortrait.setOnCheckedChangeListener(this);
        rowBottomPortrait.setOnCheckedChangeListener(this);
        rowRightPortrait.setOnCheckedChangeListener(this);
        rowLeftLandscape.setOnCheckedChangeListener(this);
        rowBottomLandscape.setOnCheckedChangeListener(this);
        rowRightLandscape.setOnCheckedChangeListener(this);
    }
}
