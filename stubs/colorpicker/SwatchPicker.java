// Stand-in for the colour-picker library that the app names only by shrunk names (g.a.a.b), which
// is not served by the registry. Own code, written from the app's callers: a dialog of swatches.
package colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;

public class SwatchPicker {

    private static final int COLUMNS = 5;

    private final Activity activity;
    private Callback callback;
    private int[] colors = new int[0];
    private int defaultColor;
    private boolean hasDefault;
    private boolean roundSwatches;

    public SwatchPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setColors(int[] colors) {
        this.colors = colors == null ? new int[0] : colors.clone();
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        hasDefault = true;
    }

    public void setRoundSwatches(boolean round) {
        roundSwatches = round;
    }

    public void show(String title, String cancelLabel) {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(COLUMNS);
        int pad = dp(12);
        grid.setPadding(pad, pad, pad, pad);

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scroll)
                .setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .create();

        for (int i = 0; i < colors.length; i++) {
            final int position = i;
            final int color = colors[i];
            View swatch = new View(activity);
            swatch.setBackground(swatchDrawable(color));
            swatch.setContentDescription("swatch " + i);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onColorChosen(position, color);
                    }
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(40);
            params.height = dp(40);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            grid.addView(swatch, params);
        }
        dialog.show();
    }

    private Drawable swatchDrawable(int color) {
        int shape = roundSwatches ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE;
        GradientDrawable fill = new GradientDrawable();
        fill.setShape(shape);
        fill.setColor(color);
        if (!hasDefault || color != defaultColor) {
            return fill;
        }
        // The default is marked by a thick ring inside the swatch, in a colour that stands out
        // against the swatch itself.
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(shape);
        ring.setColor(Color.TRANSPARENT);
        ring.setStroke(dp(3), isLight(color) ? Color.BLACK : Color.WHITE);
        LayerDrawable layers = new LayerDrawable(new Drawable[] {fill, ring});
        int inset = dp(5);
        layers.setLayerInset(1, inset, inset, inset, inset);
        return layers;
    }

    private static boolean isLight(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color);
        return luminance > 150;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public interface Callback {

        void onColorChosen(int position, int color);

        void onCancel();
    }
}
