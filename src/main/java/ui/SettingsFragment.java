/*
 * Builds a settings screen of StripRows inside rowContainer and sends every row click through one
 * onClick, which opens an options dialog, a range dialog, the app picker or an external view.
 * Results are written into the shared settings object: options dialogs write only on selection,
 * while range dialogs write on each drag for a live preview, save on positive and put the opening
 * value back on negative or cancel. Swipe threshold and keyboard changes also refresh the Cover
 * instance when one exists. onPause cancels open dialogs, and onStop closes the picker, drops the
 * cached app list, sets paused and cancels the loader, so a load that finishes late is thrown
 * away.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.launcher.AppLoader;
import app.launcher.CheckableAppItem;
import app.launcher.IconLabelItem;

import com.kyleduo.switchbutton.SwitchButton;
import com.zenvinex.gestures.App;
import com.zenvinex.gestures.Cover;
import com.zenvinex.gestures.Settings2;
import com.zenvinex.gestures.SystemToggles;

import com.zenvinex.gestures.util.SelectionStore;
import com.zenvinex.gestures.util.ToastHelper;
import widget.range.seekbar.listener.OnValueChangedListener;

import java.util.ArrayList;

import navigation.gestures.swipe.buttons.control.R;

public class SettingsFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onViewCreated; onClick tells rows apart by comparing the clicked view with each
     * row's root view.
     */
    StripRow hideNavRow;
    StripRow learnGesturesRow;
    /**
     * Holds the divider under the premium row so hidePremiumRow can remove it; null when it was
     * never added or has been removed.
     */
    View premiumDivider;
    StripRow premiumRow;
    StripRow swipeThresholdRow;
    StripRow privacyRow;

    StripRow showAreaRow;
    StripRow keyboardRow;
    StripRow disableAppsRow;
    StripRow soundRow;
    StripRow soundVolumeRow;
    StripRow vibrationRow;
    StripRow vibrationDurationRow;
    StripRow touchRow;

    OptionsDialog optionsDialog;
    RangeSeekbarDialog rangeDialog;
    DialogHelper appPicker;

    /**
     * Cached app list for the picker; null means the next click on disableAppsRow loads it again,
     * and onStop resets it to null.
     */
    ArrayList<CheckableAppItem> selectedApps;
    AppLoader loader;

    /**
     * Sets each item's checked flag from whether the store holds its package; a null list is a
     * no-op.
     */
    public static void loadSelection(ArrayList<CheckableAppItem> targets, SelectionStore selectionStore) {
        if (targets == null) {
            return;
        }

        for (CheckableAppItem item: targets) {
            item.checked = selectionStore.contains(item.packageName);
        }
    }

    /**
     * Replaces the store's contents with the checked packages; a null list returns before clear,
     * leaving the store unchanged.
     */
    public static void saveSelection(SelectionStore selectionStore, ArrayList<CheckableAppItem> targets){
        if (targets == null) {
            return;
        }

        selectionStore.clear();
        for (CheckableAppItem item: targets) {
            if (item.checked) {
                selectionStore.add(item.packageName);
            }
        }
    }

    /**
     * Calling it again does nothing more: the row is no longer a child and the divider is already
     * null.
     */
    public void hidePremiumRow() {
        try {
            // indexOfChild returns -1 when the row was never added, as on authorized devices.
            if (rowContainer.indexOfChild(premiumRow.getRootView()) >= 0) {
                rowContainer.removeView(premiumRow.getRootView());
            }

            if (premiumDivider != null) {
                rowContainer.removeView(premiumDivider);
                premiumDivider = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAppPicker() {
        // Checks are reset from the stored set before each showing, so edits from an abandoned
        // earlier session do not carry over.
        loadSelection(selectedApps, settings.exceptionApps);

        appPicker.showChoices(disableAppsRow.index, R.string.row_disable_on_applications, selectedApps, true, null, new DialogHelper.ChoiceCallback() {
            @Override
            public void onNegative(int requestId) {
                // Negative undoes the in-memory check changes by reloading them from the store.
                loadSelection(selectedApps, settings.exceptionApps);
            }

            @Override
            public void onPositive(int requestId) {
                // Positive copies the checks into the store and persists settings.
                saveSelection(settings.exceptionApps, selectedApps);
                settings.save();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the show-area switch is registered with this listener; toggling it saves at once.
        if (compoundButton == showAreaRow.switchButton) {
            settings.showArea = isChecked;
            settings.save();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == hideNavRow.getRootView()) {
            SystemToggles.openPlayStoreListing(getActivity(), "com.example.hidenavbar");
        } else if (view == learnGesturesRow.getRootView()) {
            SystemToggles.openYoutubeVideo(requireContext(), "19tGzqiBHd4");
        } else if (view == premiumRow.getRootView()) {
            openNavigation();
        } else if (view == swipeThresholdRow.getRootView()) {
            final StripRow row = swipeThresholdRow;
            // Step 1 with 2 decimals; the current threshold is passed as both start value and
            // default, so a cancel restores the value present when the dialog opened.
            rangeDialog.show(row.index,
                    row.title,
                    getLabel(R.string.label_positive),
                    getLabel(R.string.label_negative),
                    settings.swipeThresholdMin,
                    settings.swipeThresholdMax,
                    settings.swipeThreshold,
                    1.0F,
                    settings.swipeThreshold,
                    2,
                    "",
                    new RangeSeekbarDialog.RangeListener() {
                        @Override
                        public void onPositive(int position, Number value) {
                            // The field was already set by the live listener, so positive only
                            // saves; the row shows the truncated value, e.g. 12.7 becomes 12.
                            settings.save();
                            row.setNumber(
                                    (int) settings.swipeThreshold
                            );
                        }

                        @Override
                        public void onNegative(int position, Number def) {
                            // Restores the opening value and refreshes the bars so they stop using
                            // the previewed threshold.
                            settings.swipeThreshold = def.floatValue();
                            Cover cover = Cover.getInstance();
                            if (cover != null) {
                                cover.updateBarsState();
                            }
                        }
                    },
                    new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(Number value) {
                            // Clamped to the settings range, e.g. min 5 and max 50 turn 60 into
                            // 50, before the bars are refreshed as a live preview.
                            float threshold = value.floatValue();
                            threshold = Math.min(threshold, settings.swipeThresholdMax);
                            threshold = Math.max(threshold, settings.swipeThresholdMin);
                            settings.swipeThreshold = threshold;
                            Cover cover = Cover.getInstance();
                            if (cover != null) {
                                cover.updateBarsState();
                            }
                        }
                    });
        } else if (view == soundVolumeRow.getRootView()) {
            // Same pattern as the threshold dialog but with step 10 and the shared
            // levelMin/levelMax range, and no Cover refresh.
            rangeDialog.show(soundVolumeRow.index,
                    soundVolumeRow.title,
                    getLabel(R.string.label_positive),
                    getLabel(R.string.label_negative),
                    settings.levelMin,
                    settings.levelMax,
                    settings.soundVolume,
                    10.0F,
                    settings.soundVolume,
                    2,
                    "",
                    new RangeSeekbarDialog.RangeListener() {
                        @Override
                        public void onPositive(int position, Number value) {
                            settings.save();
                            soundVolumeRow.setNumber(
                                    settings.soundVolume
                            );
                        }

                        @Override
                        public void onNegative(int position, Number def) {
                            // Restores the volume captured when the dialog opened.
                            settings.soundVolume = def.intValue();
                        }
                    },
                    new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(Number value) {
                            // intValue truncates a fractional value before clamping, e.g. 37.9
                            // becomes 37.
                            int volume = value.intValue();
                            volume = Math.min(volume, settings.levelMax);
                            volume = Math.max(volume, settings.levelMin);
                            settings.soundVolume = volume;
                        }
                    });
        } else if (view == vibrationDurationRow.getRootView()) {
            // Uses the same level range and step as the volume dialog.
            rangeDialog.show(vibrationDurationRow.index,
                    vibrationDurationRow.title,
                    getLabel(R.string.label_positive),
                    getLabel(R.string.label_negative),
                    settings.levelMin,
                    settings.levelMax,
                    settings.vibrationDuration,
                    10.0F,
                    settings.vibrationDuration,
                    2,
                    "",
                    new RangeSeekbarDialog.RangeListener() {
                        @Override
                        public void onPositive(int position, Number value) {
                            settings.save();
                            vibrationDurationRow.setNumber(
                                    settings.vibrationDuration
                            );
                        }

                        @Override
                        public void onNegative(int position, Number def) {
                            // Restores the duration captured when the dialog opened.
                            settings.vibrationDuration = def.intValue();
                        }
                    },
                    new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(Number value) {
                            // Truncated and clamped to the level range, then stored for the
                            // current session until positive saves it.
                            int duration = value.intValue();
                            duration = Math.min(duration, settings.levelMax);
                            duration = Math.max(duration, settings.levelMin);
                            settings.vibrationDuration = duration;
                        }
                    });
        } else if (view == vibrationRow.getRootView()) {
            final StripRow row = vibrationRow;
            // The stored setting is an index into VIBRATE_LABELS, used both to pre-check a row and
            // to pick the description.
            optionsDialog.show(row.index, row.title, Settings2.VIBRATE_LABELS, settings.vibrate, new OptionsDialog.OptionsListener() {
                @Override
                public void onSelected(int requestId, int position) {
                    settings.vibrate = position;
                    settings.save();

                    row.setDescription(Settings2.VIBRATE_LABELS[position]);
                }

                // Nothing to undo, since options dialogs write settings only on selection.
                @Override
                public void onCancel(int requestId) {

                }
            });
        }  else if (view == soundRow.getRootView()) {
            final StripRow row = soundRow;
            optionsDialog.show(row.index, row.title, Settings2.SOUND_LABELS, settings.sound, new OptionsDialog.OptionsListener() {
                @Override
                public void onSelected(int requestId, int position) {
                    settings.sound = position;
                    settings.save();

                    row.setDescription(Settings2.SOUND_LABELS[position]);
                }

                @Override
                public void onCancel(int requestId) {

                }
            });
        } else if (view == keyboardRow.getRootView()) {
            final StripRow row = keyboardRow;
            optionsDialog.show(row.index, row.title, Settings2.KEYBOARD_LABELS, settings.onKeyboard, new OptionsDialog.OptionsListener() {
                @Override
                public void onSelected(int requestId, int position) {
                    settings.onKeyboard = position;
                    settings.save();

                    row.setDescription(Settings2.KEYBOARD_LABELS[position]);

                    // The keyboard setting is followed by a rebind of the bars when a Cover
                    // instance exists.
                    Cover cover = Cover.getInstance();
                    if (cover != null) {
                        cover.rebindBars();
                    }
                }

                @Override
                public void onCancel(int requestId) {

                }
            });
        } else if (view == touchRow.getRootView()) {
            final StripRow row = touchRow;
            optionsDialog.show(row.index, row.title, Settings2.HIDE_LABELS, settings.hideDuration, new OptionsDialog.OptionsListener() {
                @Override
                public void onSelected(int requestId, int position) {
                    settings.hideDuration = position;
                    settings.save();

                    row.setDescription(Settings2.HIDE_LABELS[position]);
                }

                @Override
                public void onCancel(int requestId) {

                }
            });
        } else if (view == showAreaRow.getRootView()) {
            // A row click flips the switch, which fires onCheckedChanged, and that saves the
            // setting.
            SwitchButton button = showAreaRow.switchButton;
            button.setChecked(!button.isChecked());
        } else if (view == disableAppsRow.getRootView()) {
            // The first click loads apps, and loadApps then opens the picker; later clicks reuse
            // the cached list until onStop clears it.
            if (selectedApps == null) {
                loadApps(0);
            } else {
                showAppPicker();
            }
        } else if (view == privacyRow.getRootView()) {
            // Opens the privacy policy through ACTION_VIEW in whatever app handles the address.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/privacy"));
            startActivity(browserIntent);
        }
    }

    /**
     * Set in onStop and cleared in onResume; a load callback that sees it set discards its result.
     */
    private boolean paused = false;

    @Override
    public void onStop() {
        super.onStop();
        // The picker is closed and the cache dropped before the loader is cancelled, so a later
        // start reloads from scratch.
        appPicker.dismissAll();
        selectedApps = null;
        paused = true;
        loader.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays true between onStart and onResume, so a load finishing in that gap is still
        // discarded.
        paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        showAreaRow.restoreSwitch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both dismiss() calls cancel, so an open range dialog reverts its live value to the
        // default and an open options dialog reports onCancel.
        rangeDialog.dismiss();
        optionsDialog.dismiss();
    }

    @Override
    @SuppressLint("NewApi")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        new ToastHelper(getActivity().getApplicationContext());

        rangeDialog = new RangeSeekbarDialog(activity);
        optionsDialog = new OptionsDialog(activity);
        appPicker = new DialogHelper(activity);
        loader = new AppLoader(activity);

        hideNavRow = new StripRow(activity, rowContainer, ContextCompat.getDrawable(activity, R.mipmap.ic_hide_nav_bar), getLabel(R.string.row_hide_nav_bar));

        learnGesturesRow = new StripRow(activity, rowContainer, ContextCompat.getDrawable(activity, R.mipmap.ic_launcher), getLabel(R.string.row_learn_gestures));
        premiumRow = new StripRow(activity, rowContainer, ContextCompat.getDrawable(activity, R.mipmap.ic_premium), getLabel(R.string.row_upgrage_to_premium));
        // Descriptions come from the current settings, and label arrays are indexed by the stored
        // values, so those values must be valid indices.
        vibrationRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_vibration), String.valueOf(Settings2.VIBRATE_LABELS[settings.vibrate]), null, false, false);
        vibrationDurationRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_vibration_duration), String.valueOf(settings.vibrationDuration), "ms", false, false);
        soundRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_sound), Settings2.SOUND_LABELS[settings.sound], null, false, false);
        soundVolumeRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_sound_volume), String.valueOf(settings.soundVolume), null, false, false);
        // The only row built with a switch, starting in the saved showArea state.
        showAreaRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_show_area_on_touch), null, null, true, settings.showArea, false);
        keyboardRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_on_keyboard), Settings2.KEYBOARD_LABELS[settings.onKeyboard], null, false, false);
        touchRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_on_touch), Settings2.HIDE_LABELS[settings.hideDuration], null, false, false);
        swipeThresholdRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_swipe_threshold), String.valueOf((int)settings.swipeThreshold), null, false, false);
        disableAppsRow = new StripRow(activity, rowContainer, null, getLabel(R.string.row_disable_on_applications), null, null, false, false);
        privacyRow = new StripRow(activity, rowContainer, null, getLabel(R.string.action_privacy_policy), null, null, false, false);

        rowContainer.addView(hideNavRow.getRootView());
        addDivider(rowContainer, inflater);

        rowContainer.addView(learnGesturesRow.getRootView());

        addDivider(rowContainer, inflater);

        // The premium row and its divider are added only on devices that are not authorized, which
        // is why premiumDivider can stay null.
        if (!((App)getActivity().getApplication()).getSettings().isDeviceAuthorized()) {
            rowContainer.addView(premiumRow.getRootView());
            premiumDivider = addDivider(rowContainer, inflater);
        }

        rowContainer.addView(vibrationRow.getRootView());
        rowContainer.addView(vibrationDurationRow.getRootView());
        rowContainer.addView(soundRow.getRootView());
        rowContainer.addView(soundVolumeRow.getRootView());
        rowContainer.addView(showAreaRow.getRootView());
        rowContainer.addView(keyboardRow.getRootView());
        rowContainer.addView(touchRow.getRootView());
        rowContainer.addView(swipeThresholdRow.getRootView());
        rowContainer.addView(disableAppsRow.getRootView());

        addDivider(rowContainer, inflater);

        rowContainer.addView(privacyRow.getRootView());

        // Each row shares this listener, including premiumRow even when it was not added to the
        // container.
        hideNavRow.setOnClickListener(this);
        learnGesturesRow.setOnClickListener(this);
        premiumRow.setOnClickListener(this);
        vibrationRow.setOnClickListener(this);
        vibrationDurationRow.setOnClickListener(this);
        soundRow.setOnClickListener(this);
        soundVolumeRow.setOnClickListener(this);
        showAreaRow.setOnClickListener(this);
        keyboardRow.setOnClickListener(this);
        touchRow.setOnClickListener(this);
        swipeThresholdRow.setOnClickListener(this);
        disableAppsRow.setOnClickListener(this);
        privacyRow.setOnClickListener(this);

        showAreaRow.setOnCheckedChangeListener(this);
    }

    public void loadApps(final int requestId) {
        // Cancelling the loading dialog also cancels the load, so onLoaded is not expected to run.
        appPicker.showLoading(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                loader.cancel();
            }
        });
        loader.startLoad(
                requestId,
                true,
                new AppLoader.LoadCallback() {
                    @Override
                    public void onLoaded(ArrayList<? extends IconLabelItem> items) {
                        // The loading dialog is closed before the paused check, so it never stays
                        // up after a late result.
                        appPicker.dismissLoading();
                        // The fragment was stopped while loading
                        if (paused) {
                            return;
                        }

                        // The cast assumes the loader returned CheckableAppItem entries; the list
                        // is cached for later picker openings.
                        selectedApps = (ArrayList<CheckableAppItem>) items;
                        showAppPicker();
                    }
                });
    }

}
