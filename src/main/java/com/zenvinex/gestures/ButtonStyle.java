package com.zenvinex.gestures;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import navigation.gestures.swipe.buttons.control.R;

/**
 * The drawables of a bar button: its action icon, the highlight along the edge and the dot's
 * shadow. Each call returns a new drawable, so every button can set its own bounds.
 */
public class ButtonStyle {
    private final Context context;

    public ButtonStyle(Context context) {
        this.context = context;
    }

    /**
     * An app or shortcut shows the icon of the activity its intent starts; every other action,
     * and an intent that no longer resolves, shows the action's own icon. The colour is applied
     * by the caller, which tints only the action icons.
     */
    public Drawable getActionIcon(int type, int color, SwipeAction resolver, Intent intent) {
        if (SwipeAction.isIntentAction(type) && intent != null) {
            try {
                return context.getPackageManager().getActivityIcon(intent);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return resolver.getActionIcon(type);
    }

    public Drawable getButtonDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.button_highlight);
    }

    public Drawable getShadowDrawable(Context context, Settings2 settings) {
        return settings.buttonShadow == 1 ? ContextCompat.getDrawable(context, R.drawable.button_shadow) : null;
    }
}
