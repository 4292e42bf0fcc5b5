/*
 * Lets the user edit one gesture strip: its button count, the action for each button's swipe, hold
 * and swipe-and-hold gestures, and the strip's length, thickness and position. onCreate reads the
 * strip key "S" from the intent or saved state, loadStrip turns it into a BarConfig, and the rows
 * built from that config all report clicks to onClick, which finds the row by view identity.
 * Choosing an action goes pickAction, then an optional app or shortcut picker, then applyAction,
 * which checks availability and permission, stores the action, saves and refreshes the live
 * overlay. Permission and shortcut requests return later through onActivityResult and
 * onRequestPermissionsResult, which finish the choice from the target stored in fields by
 * pickAction. Before most changes refreshOverlay looks up the running overlay's controller; if
 * there is one, geometry edits go to it, otherwise straight to config.
 */
package ui.strips;

import android.animation.LayoutTransition;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.launcher.AppInfoItem;
import app.launcher.AppLoader;

import com.zenvinex.gestures.AdBaseActivity;
import com.zenvinex.gestures.App;
import com.zenvinex.gestures.BarConfig;
import com.zenvinex.gestures.Cover;
import com.zenvinex.gestures.GestureBarController;
import com.zenvinex.gestures.RequestPermissionActivity;
import com.zenvinex.gestures.Settings2;
import com.zenvinex.gestures.SwipeAction;
import com.zenvinex.gestures.SystemToggles;
import com.zenvinex.gestures.util.ToastHelper;

import navigation.gestures.swipe.buttons.control.R;

import widget.range.seekbar.listener.OnValueChangedListener;
import ui.DialogHelper;
import ui.RangeSeekbarDialog;
import ui.StripRow;

import java.util.ArrayList;

public class ButtonSettingActivity extends AdBaseActivity implements View.OnClickListener {

    /**
     * Rows for strip-wide settings. onClick matches the clicked view against each row's root view
     * to tell them apart.
     */
    StripRow buttonCountRow, stripLengthRow, stripThicknessRow,
            stripPositionRow;
    StripRow keyboardStripRow;
    LinearLayout rowContainer;

    /**
     * Ten slots, matching the limit of ten buttons kept by onOptionsItemSelected and the ten
     * labels in buttonCountLabels. Slot i holds the views of button i, and only slots below
     * config.buttonCount are read by onClick.
     */
    StripRow[] swipeRows = new StripRow[10];
    StripRow[] holdRows = new StripRow[10];
    StripRow[] swipeAndHoldRows = new StripRow[10];
    Button[] removeButtons = new Button[10];

    /**
     * config is the stored state of this strip. actions provides action labels and availability
     * checks.
     */
    BarConfig config;
    SwipeAction actions;

    /**
     * Live controller for the same strip, reset by refreshOverlay. It is null when no overlay
     * instance exists, and every caller then falls back to config.
     */
    GestureBarController barController;
    Settings2 premium;
    App app;

    LinearLayout root;
    private LayoutInflater inflater;
    private String title;

    OptionsDialog optionsDialog;
    RangeSeekbarDialog sliderDialog;
    ui.OptionsDialog choiceDialog;
    DialogHelper appPicker;

    /**
     * Target of the action choice in progress. It is kept in fields because the permission and
     * shortcut results arrive in later callbacks that have no other link to the row. gestureType
     * is 0 for swipe, 1 for hold and 2 for swipe-and-hold, as onClick assigns them.
     */
    private int selectedAction;
    private int gestureType;
    private int buttonIndex;
    private StripRow currentRow;
    /**
     * Static and filled once in onCreate with "1" to "10", so label index n stands for a count of
     * n + 1.
     */
    private static String[] buttonCountLabels;


    // Key of a strip: edge letter followed by "P" (portrait) or "L" (landscape)
    @SuppressWarnings("UnessentialLocalVariable")
    public static String encodeStrip(BarConfig.Edge edge, boolean portrait) {
        final String position;
        final String orientation;

        switch (edge) {
            case LEFT:
                position ="L";
                break;
            case RIGHT:
                position ="R";
                break;
            case BOTTOM:
                position = "B";
                break;
            default:
                position = "";
        }

        // Examples: (LEFT, true) gives "LP" and (BOTTOM, false) gives "BL". The first character is
        // the edge and the second the orientation, so an "L" in second place means landscape.
        orientation = portrait ? "P" : "L";

        return position + orientation;
    }


    /**
     * Reverses encodeStrip: the first character picks the edge and the screen title, and a second
     * character of 'P' means portrait. For example "RL" gives RIGHT in landscape. The key must
     * have at least two characters.
     */
    private void loadStrip(App context, String extra) {
        final boolean portrait;
        final BarConfig.Edge position;
        switch (extra.charAt(0)) {
            case 'L':
                position = BarConfig.Edge.LEFT;
                title = getString(R.string.row_left_strip);
                break;
            case 'R':
                position = BarConfig.Edge.RIGHT;
                title = getString(R.string.row_right_strip);
                break;
            case 'B':
                position = BarConfig.Edge.BOTTOM;
                title = getString(R.string.row_bottom_strip);
                break;
            default:
                position = null;
        }
        portrait = extra.charAt(1) == 'P';
        // config must be set before refreshOverlay, which reads config.position and
        // config.portrait.
        config = context.getBar(position, portrait);
        refreshOverlay();
    }


    /**
     * Commits a chosen action to one gesture of one button. It stops early if the action is
     * unavailable or a needed permission is missing. With resend true a missing permission also
     * starts a request. The result callbacks call back with resend false, so a refused permission
     * ends the attempt instead of asking again. For app and shortcut actions, the caller must
     * store the intent with config.setIntent first.
     */
    private void applyAction(int gestureType, int action,
            String nameIfApp, int buttonIndex, StripRow row, boolean resend) {
        // A positive resource id means the action cannot be used here, and that string is shown in
        // its place.
        final int  resId = SwipeAction.getUnavailableStringRes(action);
        if (resId > 0) {
            SystemToggles.createAlertDialog(this, 0, resId,
                    R.string.label_positive_ok, 0, null, null, null);
            return;
        }

        // checkPermission handles level 1 (write system settings) and level 2 (storage). Any other
        // nonzero level counts as granted.
        final int permissionLevel = SwipeAction.getPermissionLevel(action);
        if (permissionLevel != 0) {
            final boolean permissionMissing = checkPermission(permissionLevel, resend);
            if (permissionMissing) {
                System.out.println("============= r " + permissionMissing);
                return;
            }
        }
        config.setAction(gestureType, buttonIndex, action);

        // App and shortcut rows show the picked name passed in by the caller. All other rows show
        // the repository's label for the action.
        if (action == SwipeAction.ACTION_SHORTCUTS ||
                action == SwipeAction.ACTION_LAUNCH_APP) {
            row.setDescription(nameIfApp);
        } else {
            row.setDescription(actions.getActionLabel(action));
        }

        // Saves before touching the overlay, so the stored config already holds the new action
        // when the live buttons reload.
        config.save();
        optionsDialog.dismiss();
        // Runs again because the overlay may have started or stopped while the dialogs were open.
        refreshOverlay();
        // The live overlay also has to reload its icons and redraw, or it keeps showing the old
        // buttons until restarted.
        if (barController != null) {
            barController.loadIcons();
            barController.refreshButtons();
        }
    }




    /**
     * Records which button and gesture are being edited and opens the action list. Advanced
     * actions are refused on unauthorized devices before selectedAction changes, so a later
     * permission callback cannot apply a refused choice.
     */
    private void pickAction(final int buttonIndex,
            final int gestureType, StripRow row) {
        this.buttonIndex = buttonIndex;
        this.gestureType = gestureType;
        this.currentRow = row;
        optionsDialog.show(SystemToggles.nextId(),
                R.string.title_select_action,
                new OptionsDialog.OptionSelectListener() {
            @Override
            public void onSelect(final int requestId, final int action, String nameIfApp) {
                if (!premium.isDeviceAuthorized() &&
                        SwipeAction.isAdvancedAction(action)) {
                    SystemToggles.createAlertDialog(ButtonSettingActivity.this,0,
                            R.string.msg_premium_only, R.string.label_positive_ok,
                            0, null, null, null);
                    return;
                }
                selectedAction = action;

                if (action == SwipeAction.ACTION_LAUNCH_APP) {
                    final ArrayList<AppInfoItem> apps =
                        (ArrayList<AppInfoItem>) AppLoader.queryApps(getApplicationContext(), 0, false);
                    // Opens the app list, keyed by the row's index. Picking an app stores the
                    // app's launch intent, named with its label, and then applies
                    // ACTION_LAUNCH_APP.
                    appPicker.showChoices(currentRow.index,
                        R.string.title_select_app, apps,false,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                appPicker.dismissAll();
                                optionsDialog.dismiss();
                                final AppInfoItem selected = apps.get(position);
                                final PackageManager pm = getPackageManager();
                                Intent i  = pm.getLaunchIntentForPackage(selected.packageName);
                                i.putExtra(Intent.EXTRA_SHORTCUT_NAME, selected.label);
                                // Reads the activity fields rather than the pickAction parameters.
                                // They hold the same values unless another pickAction ran in
                                // between.
                                config.setIntent(ButtonSettingActivity.this.gestureType,
                                        ButtonSettingActivity.this.buttonIndex, i);
                                applyAction(ButtonSettingActivity.this.gestureType,
                                        SwipeAction.ACTION_LAUNCH_APP, selected.label,
                                        ButtonSettingActivity.this.buttonIndex,
                                        currentRow, true);
                            }
                        }, null);

                } else if (action == SwipeAction.ACTION_SHORTCUTS) {
                    final ArrayList<AppInfoItem> apps =
                        (ArrayList<AppInfoItem>) AppLoader.queryApps(getApplicationContext(), 1, false);
                    // Lists activities that create shortcuts. Picking one only starts that
                    // activity; the shortcut is stored later in onActivityResult under request
                    // code 32.
                    appPicker.showChoices(currentRow.index,
                        R.string.title_select_shortcut, apps,false,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                appPicker.dismissAll();
                                optionsDialog.dismiss();
                                final AppInfoItem selected = apps.get(position);
                                final ComponentName name =
                                        new ComponentName(selected.packageName, selected.activityName);
                                final Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT");
                                intent.setComponent(name);
                                intent.setFlags(selected.flags);
                                // 32: shortcut creation request
                                startActivityForResult(intent, 32);
                            }
                        }, null);

                } else {
                    // resend true, so a missing permission opens its request, and the callback
                    // then retries with the same stored target.
                    applyAction(ButtonSettingActivity.this.gestureType, action, null,
                            ButtonSettingActivity.this.buttonIndex, currentRow, true);
                }
            }
        });
    }


    /**
     * Appends, for each button 0 to buttonCount - 1, a divider, a title "Button n" numbered from
     * 1, a remove button, and three action rows. Row descriptions come from getCustomLabel with
     * gesture types 0, 1 and 2. The method does not clear rowContainer, so calling it again
     * without rebuildRows would duplicate rows.
     */
    void buildRows() {

        for (int i = 0; i < config.buttonCount; i++) {

            addDivider(rowContainer);
            final View titleRow = createTitleRow(
                    getString(R.string.row_title_button_n) + (i+1), root);
            rowContainer.addView(titleRow);
            // The remove button lives inside the inflated title row under the id button1.
            removeButtons[i] = titleRow.findViewById(R.id.button1);

            swipeRows[i] = new StripRow(this, root,
                    ContextCompat.getDrawable(this, R.drawable.icon_action_swipe_24),
                    getString(R.string.row_button_action_swipe),
                    actions.getCustomLabel(0, i, config),
                    null, false, false);
            holdRows[i] = new StripRow(this, root,
                    ContextCompat.getDrawable(this, R.drawable.icon_action_hold_24),
                    getString(R.string.row_button_action_hold),
                    actions.getCustomLabel(1, i, config),
                    null, false, false);
            swipeAndHoldRows[i] = new StripRow(this, root,
                    ContextCompat.getDrawable(this, R.drawable.icon_action_swipe_and_hold_24),
                    getString(R.string.row_button_action_swipe_and_hold),
                    actions.getCustomLabel(2, i, config),
                    null, false, false);
            rowContainer.addView(swipeRows[i].getRootView());
            rowContainer.addView(holdRows[i].getRootView());
            rowContainer.addView(swipeAndHoldRows[i].getRootView());

            swipeRows[i].setOnClickListener(this);
            holdRows[i].setOnClickListener(this);
            swipeAndHoldRows[i].setOnClickListener(this);
            removeButtons[i].setOnClickListener(this);

        }
    }

    /**
     * With a non-null parent, inflate attaches the divider to that parent and returns the parent,
     * not the divider.
     */
    View addDivider(ViewGroup root) {
        return inflater.inflate(R.layout.frag_divider, root);
    }

    
    /**
     * Inflated with no parent, so the row is not attached until the caller adds it.
     */
    View createTitleRow(String title, ViewGroup root) {
        final ViewGroup item =  (ViewGroup) inflater.inflate(
                R.layout.frag_title_row, null);
        final TextView t = item.findViewById(R.id.textViewTitle);
        t.setText(title);
        return item;
    }

    /**
     * Clearing first keeps one set of rows per button. Array slots at or above the new count keep
     * old views, but nothing reads them.
     */
    void rebuildRows() {
        rowContainer.removeAllViews();
        buildRows();
    }

    /**
     * The live controller does the removal when the overlay exists and the strip is active.
     * Otherwise config is edited directly. Either way the result is saved and the rows are rebuilt
     * from config.buttonCount.
     */
    void removeButton(int buttonIndex) {
        refreshOverlay();
        if (barController != null && config.active) {
            barController.removeButton(buttonIndex);
        } else {
            config.removeButton(buttonIndex);
        }
        config.save();
        buttonCountRow.setNumber(config.buttonCount);
        rebuildRows();
    }

    // Returns true when the permission is still missing
    boolean checkPermission(int type, boolean resend) {
        if (type == 1) {
            if (SystemToggles.ensureWriteSettings(this,false)) {
                return false;
            } else {
                if (resend) {
                    // Opens the system's write-settings screen for this package, using a
                    // "package:" URI.
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + getApplicationContext().getPackageName()));
                    // 64: write settings request
                    startActivityForResult(intent, 64);
                }
                return true;
            }
        } else if (type == 2) {
            if (RequestPermissionActivity.hasWriteStoragePermission(this)) {
                return false;
            } else {
                if (resend) {
                    // 128: storage permission request
                    RequestPermissionActivity.requestWriteStoragePermission(this, 128, false);
                }
                return true;
            }
        }
        return false;
    }



    /**
     * Sets the button count, which can be above or below the current count.
     */
    void setButtonCount(int count) {
        refreshOverlay();
        if (barController != null && config.active) {
            barController.setButtonCount(count);
        } else {
            config.setButtonCount(count);
        }
        config.save();
        buttonCountRow.setNumber(config.buttonCount);
        rebuildRows();
    }

    /**
     * Runs before each use of barController, because the overlay instance can appear or go away
     * while this screen is open.
     */
    void refreshOverlay() {
        if (Cover.getInstance() != null) {
            barController = Cover.getInstance().getBar(config.position,
                    config.portrait);
        } else {
            barController = null;
        }
    }

    /**
     * Request code 32 finishes a shortcut pick: it reads the shortcut intent the creator activity
     * returned, tags it with its name, stores it, and applies ACTION_SHORTCUTS to the target
     * stored by pickAction. Code 64 retries the pending action after the write-settings screen,
     * whatever its result code. If the permission is still missing, applyAction stops without
     * asking again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            if (resultCode == RESULT_OK) {
                final String shortcutName = config.shortcutName(data);
                final Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
                config.setIntent(gestureType, buttonIndex, intent);
                applyAction(gestureType, SwipeAction.ACTION_SHORTCUTS, shortcutName,
                        buttonIndex, currentRow, true);
            } else {
                ToastHelper.showMessage(getApplicationContext(), "Cannot pick shortcut!");
            }
        } else if (requestCode == 64) {
            applyAction(gestureType, selectedAction, null,
                    buttonIndex, currentRow, false);
            System.out.println("========= oar xxx");
        }
    }

    /**
     * Refreshes the controller first, so the slider callbacks built below capture the current one.
     * Button rows are checked before the strip-wide rows, and only up to config.buttonCount.
     */
    @Override
    public void onClick(View view) {

        refreshOverlay();

        for (int i = 0; i < config.buttonCount; i++) {
            if (swipeRows[i].getRootView() == view) {
                pickAction(i, 0,  swipeRows[i]);
                return;
            }
            if (holdRows[i].getRootView() == view) {
                pickAction(i, 1,  holdRows[i]);
                return;
            }
            if (swipeAndHoldRows[i].getRootView() == view) {
                pickAction(i, 2, swipeAndHoldRows[i]);
                return;
            }
            if (removeButtons[i] == view) {
                // At least one button must remain, so the last one cannot be removed.
                if (config.buttonCount > 1) {
                    removeButton(i);
                } else {
                    SystemToggles.createAlertDialog(this,0,
                            R.string.msg_cannot_remove_last_button,
                            0, R.string.label_negative_dismiss, null,null, null);
                }
                return;
            }
        }

        if (stripLengthRow.getRootView() == view) {
            // The slider runs from config.minWeight() to config.maxLength() and starts at the
            // current length. Drag changes go live through onValueChanged. onPositive saves and
            // shows the length cut to an int, so 12.7 is shown as 12. onNegative applies the value
            // the dialog gives back on cancel and does not save.
            sliderDialog.show(stripLengthRow.index, stripLengthRow.title,
                    getString(R.string.label_positive_ok),
                    getString(R.string.label_negative),
                    config.minWeight(), config.maxLength(), config.length,
                    1.0F, config.length, 2, "",
                        new RangeSeekbarDialog.RangeListener() {
                        @Override
                        public void onNegative(int arg, Number n) {
                            if (barController != null) {
                                barController.setLength(n.floatValue());
                            } else {
                                config.setLength(n.floatValue());
                            }
                        }

                        @Override
                        public void onPositive(int arg, Number n) {
                            config.save();
                            stripLengthRow.setNumber((int)config.length);
                        }
                    }, new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(Number n) {
                        if (barController != null) {
                            barController.setLength(n.floatValue());
                        } else {
                            config.setLength(n.floatValue());
                        }
                    }
                });
        } else if (stripThicknessRow.getRootView() == view) {
            // Same pattern for thickness. The range is minBarWeight to defaultWeight, starting at
            // the current weight.
            sliderDialog.show(stripThicknessRow.index, stripThicknessRow.title,
                    getString(R.string.label_positive_ok),
                    getString(R.string.label_negative),
                    config.minBarWeight, config.defaultWeight, config.weight,
                    1.0F, config.weight,
                    2, "",
                    new RangeSeekbarDialog.RangeListener() {
                        @Override
                        public void onNegative(int arg, Number n) {
                            if (barController != null) {
                                barController.setWeight(n.floatValue());
                            } else {
                                config.setWeight(n.floatValue());
                            }
                        }

                        @Override
                        public void onPositive(int arg, Number n) {
                            config.save();
                            stripThicknessRow.setNumber((int)config.weight);
                        }
                    }, new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(Number n) {
                            if (barController != null) {
                                barController.setWeight(n.floatValue());
                            } else {
                                config.setWeight(n.floatValue());
                            }
                        }
                    });
        } else if (stripPositionRow.getRootView() == view) {
            // Same pattern for the position of the strip's center, with a range from baseOffset to
            // barSize.
            sliderDialog.show(stripPositionRow.index, stripPositionRow.title,
                    getString(R.string.label_positive_ok),
                    getString(R.string.label_negative),
                    config.baseOffset, config.barSize, config.center,
                    1.0F, config.center, 2 , "",
                    new RangeSeekbarDialog.RangeListener() {
                        @Override
                        public void onNegative(int arg, Number n) {
                            if (barController != null) {
                                barController.setCenter(n.floatValue());
                            } else {
                                config.setCenter(n.floatValue());
                            }

                        }

                        @Override
                        public void onPositive(int arg, Number n) {
                            config.save();
                            stripPositionRow.setNumber((int)config.center);
                        }
                    }, new OnValueChangedListener() {
                        @Override
                        public void onValueChanged(Number n) {
                            if (barController != null) {
                                barController.setCenter(n.floatValue());
                            } else {
                                config.setCenter(n.floatValue());
                            }
                        }
                    });
        } else if (buttonCountRow.getRootView() == view) {
            // The preselected index is buttonCount - 1. A pick at index n means n + 1 buttons, so
            // index 3 sets four. Picking the current count does nothing.
            choiceDialog.show(buttonCountRow.index, buttonCountRow.title, buttonCountLabels,
                    config.buttonCount - 1, new ui.OptionsDialog.OptionsListener() {
                        @Override
                        public void onCancel(int n) {}
                        @Override
                        public void onSelected(int n, int selected) {
                            final int i = selected + 1;
                            if (i == config.buttonCount) {
                                return;
                            }
                            setButtonCount(i);
                        }
                    });
        }

    }

    /**
     * Order matters here. loadStrip must run before the action bar setup, because it sets title.
     * inflater must exist before buildRows and addDivider. The dialogs are made last, and no click
     * can arrive before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strip_setting);
        app = (App) getApplication();
        premium = app.getSettings();
        actions = app.getRepository();
        if (!premium.isDeviceAuthorized()) {
            showAds();
        } else {
            hideAds();
        }
        root = findViewById(R.id.layout);
        String extra = getIntent().getStringExtra("S");
        // After the activity is recreated, the key comes from onSaveInstanceState.
        if (extra == null && savedInstanceState != null) {
            extra = savedInstanceState.getString("S");
        }
        // Without a strip key there is no config, so the activity closes before any row reads it.
        if (extra == null) {
            finish();
            return;
        }
        loadStrip(app, extra);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        inflater =  LayoutInflater.from(this);

        if (buttonCountLabels == null) {
            buttonCountLabels = new String[10];
            for (int i = 0; i < 10; i++) {
                buttonCountLabels[i] = String.valueOf(i + 1);
            }
        }

        buttonCountRow = new StripRow(this, root, null,
                getString(R.string.row_number_of_buttons),
                Integer.toString(config.buttonCount),
                null, false, false);
        root.addView(buttonCountRow.getRootView());
        buttonCountRow.setOnClickListener(this);

        // Holds only the per-button rows, so rebuildRows can clear them without removing the
        // strip-wide rows. The LayoutTransition animates rows as they are added or removed.
        rowContainer = new LinearLayout(this);
        final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setLayoutTransition(new LayoutTransition());
        root.addView(rowContainer, p);

        buildRows();

        addDivider(root);

        stripLengthRow = new StripRow(this, root, null,
                getString(R.string.row_strip_length),
                Integer.toString((int)config.length),
                null, false, false);
        root.addView(stripLengthRow.getRootView());
        stripLengthRow.setOnClickListener(this);

        stripThicknessRow = new StripRow(this, root, null,
                getString(R.string.row_strip_thickness),
                Integer.toString((int)config.weight),
                null, false, false);
        root.addView(stripThicknessRow.getRootView());
        stripThicknessRow.setOnClickListener(this);

        stripPositionRow = new StripRow(this, root, null,
                getString(R.string.row_strip_position),
                Integer.toString((int)config.center),
                null, false, false);
        root.addView(stripPositionRow.getRootView());
        stripPositionRow.setOnClickListener(this);

        keyboardStripRow = new StripRow(this, root, null,
                getString(R.string.row_on_keyboard_strip),
                Settings2.KEYBOARD_LABELS[config.onKeyboard],
                null, false, false);
        keyboardStripRow.setOnClickListener(this);

        optionsDialog = new OptionsDialog(this, (App) getApplication());
        sliderDialog = new RangeSeekbarDialog(this);
        choiceDialog = new ui.OptionsDialog(this);
        appPicker = new DialogHelper(this);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.strip_menu, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // Ten is the upper limit, matching the arrays and buttonCountLabels. At the limit
                // an alert is shown and the item falls through to the superclass.
                if (config.buttonCount < 10) {
                    setButtonCount(config.buttonCount + 1);
                    return true;
                } else {
                    SystemToggles.createAlertDialog(this,0, R.string.msg_not_enough_room_for_buttons,
                            0, R.string.label_negative_dismiss,
                            null,null, null);
                }
                break;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Request code 128 comes from the storage request in checkPermission. The pending action is
     * retried with resend false, so a refusal is not asked for again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 128) {
            applyAction(gestureType, selectedAction, null,
                    buttonIndex, currentRow, false);
            System.out.println("============= orpr xxx");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the key of this strip (for example "LP" for left in portrait) so that onCreate can
        // reload the same strip.
        outState.putString("S", encodeStrip(config.position, config.portrait));

    }

    /**
     * The strip's area is shown on the overlay while this screen is visible and hidden again in
     * onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshOverlay();
        System.out.println("========== on start " + barController);
        if (barController != null) {
            barController.setShowArea(true);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        refreshOverlay();
        if (barController != null) {
            barController.setShowArea(false);
        }
    }

}
