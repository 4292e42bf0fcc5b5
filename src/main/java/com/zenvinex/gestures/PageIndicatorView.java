/*
 * Draws one indicator item per sensor slot along the LEFT, RIGHT or BOTTOM screen edge. Each item
 * is a coloured dot carrying an action icon, plus a highlight drawable set in the slot. The
 * constructor reads the bar settings, builds the paints, computes sizes and then creates the
 * items. After that, callers move items across the edge with scrollItem, updateItem, showAll and
 * hideAll, resize them with selectItem and deselectItem, and swap icons with setIcon. Each item's
 * size, move and pulse animators change its fields and invalidate the view, and onDraw asks every
 * item to paint itself. An item's position holds -Integer.MAX_VALUE until layout places it just
 * beyond the screen edge.
 */
package com.zenvinex.gestures;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class PageIndicatorView extends View {
    /**
     * Size of the selected item, taken from the button size and capped at itemSize - 2 so a dot
     * never overflows its slot.
     */
    float activeSize;
    /**
     * Length of one slot along the edge, copied from the sensor area's step.
     */
    float itemSize;
    IndicatorItem[] items;
    /**
     * Loops use this count rather than items.length; initItems keeps both equal.
     */
    int itemCount;
    /**
     * Size of an unselected item, two thirds of activeSize.
     */
    float restSize;
    Drawable shadowDrawable;
    Drawable[] itemDrawables;
    /**
     * -1 means no item is selected.
     */
    int selectedIndex = -1;
    /**
     * Set in onLayout to the smaller of the view size and the real screen size; getRestPosition
     * measures from these.
     */
    float viewWidth;
    float viewHeight;
    /**
     * Per-slot icons for action rows 0, 1 and 2 of the settings; each item keeps references to its
     * own entries.
     */
    IconState[] primaryIcons;
    IconState[] secondaryIcons;
    IconState[] tertiaryIcons;
    Cover cover;
    BarConfig.Edge edge;
    GestureBarController controller;
    SensorAreaView sensorArea;
    BarConfig settings;
    Paint borderPaint;
    /**
     * Four fill paints; an item picks one by its index modulo 4.
     */
    Paint[] colorPaints;
    SwipeAction resolver;

    public PageIndicatorView(Context ctx, SensorAreaView sensorLayout, GestureBarController controller) {
        super(ctx);
        // The context must be a Cover, because its application is later cast to App.
        cover = (Cover) ctx;
        sensorArea = sensorLayout;
        this.controller = controller;
        settings = controller.config;
        edge = settings.position;
        resolver = ((App) cover.getApplication()).getRepository();
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL);
        // The paints exist before initItems, because loadIcons sets their colours.
        colorPaints = new Paint[4];
        colorPaints[0] = new Paint();
        colorPaints[0].setStyle(Paint.Style.FILL);

        colorPaints[1] = new Paint();
        colorPaints[1].setStyle(Paint.Style.FILL);

        colorPaints[2] = new Paint();
        colorPaints[2].setStyle(Paint.Style.FILL);

        colorPaints[3] = new Paint();
        colorPaints[3].setStyle(Paint.Style.FILL);
        // Sizes are computed before the items, because layoutItems reads itemSize and restSize.
        updateSizes();
        initItems();
    }

    /**
     * Uses item 0 because getRestPosition depends only on the edge and settings, not on the index,
     * so every item gives the same answer. Returns true when the coordinate has not moved inward
     * past the rest position. At least one item must exist.
     */
    public boolean isBeyondEdge(final float coordinate) {
        return !items[0].isPast(coordinate);
    }

    /**
     * Removing the listeners before cancel stops the cancel and end callbacks from firing. As a
     * result, slideDirection keeps its value and the end-of-move size and icon reset is skipped.
     * Only the first listener is put back, which is the one the item constructor added. The item
     * stays wherever the animation left it.
     */
    public void resetAnimator(int i) {
        final IndicatorItem item = items[i];
        if (item.moveAnimator.isRunning()) {
            Animator.AnimatorListener listener = item.moveAnimator.getListeners().get(0);
            item.moveAnimator.removeAllListeners();
            item.moveAnimator.cancel();
            item.moveAnimator.addListener(listener);
        }
    }

    /**
     * The arrays are rebuilt only when there are no items yet or the sensor count changed;
     * otherwise nothing is reloaded.
     */
    void initItems() {
        itemCount = sensorArea.sensorCount;

        if (items == null || items.length != itemCount) {
            items = new IndicatorItem[itemCount];
            primaryIcons = new IconState[itemCount];
            secondaryIcons = new IconState[itemCount];
            tertiaryIcons = new IconState[itemCount];
            itemDrawables = new Drawable[itemCount];
            // Icons and highlight drawables must be loaded before layoutItems, because
            // IndicatorItem.init reads primaryIcons[index] and itemDrawables[index].
            loadIcons();
            layoutItems();
        }
    }

    /**
     * Returns early when the item is already selected, at full size and not animating.
     */
    public void selectItem(int i) {
        if (i == selectedIndex && items[i].size == activeSize && items[i].zoomState == ZoomState.idle) {
            return;
        }
        selectedIndex = i;

        for (int j = 0; j < itemCount; j++) {
            if (j != i) {
                // Other items shrink if they are still growing or larger than rest size, unless
                // they are already shrinking.
                if (items[j].zoomState != ZoomState.zoomingOut && (items[j].sizeAnimator.isRunning() || items[j].size > restSize)) {
                    items[j].zoomOut();
                }
            } else if (!(items[j].size >= activeSize && items[j].zoomState == ZoomState.idle) && items[j].zoomState != ZoomState.zoomingIn) {
                // An item parked beyond the edge is not drawn, so it jumps straight to full size
                // instead of animating.
                if (items[j].isNearEdge()) {
                    items[j].setSize(activeSize);
                } else {
                    items[j].zoomIn();
                }
            }
        }
    }

    public IndicatorItem getItem(int n) {
        return items[n];
    }


    public void hideAll() {
        for (int i = 0; i < itemCount; i++) {
            items[i].hide();
        }
    }

    /**
     * Clamps the coordinate so the item can't sit between its rest position and the edge. For
     * RIGHT with viewWidth 1080, buttonMargin 20 and activeSize 60, rest is 1030: a coordinate of
     * 1050 becomes 1030, while 900 is kept.
     */
    public void scrollItem(int i, float coordinate) {
        if (!items[i].isPast(coordinate)) {
            coordinate = items[i].getRestPosition();
        }
        items[i].setPosition(coordinate);
    }

    public void setIcon(int index, IconState state) {
        // The pulse plays even when state is null; a null state keeps the current icon.
        items[index].pulse();
        if (state != null) {
            items[index].setIconState(state);
        }
    }


    public void showAll() {
        for (int i = 0; i < itemCount; i++) {
            items[i].show();
        }

    }

    public void updateAll() {
        for (int i = 0; i < itemCount; i++) {
            updateItem(i);
        }
    }

    /**
     * An item that lies inward of its rest position snaps back to rest. The exception is when it
     * is mid-slide toward lower coordinates, where the snap is skipped so that animation can
     * continue.
     */
    public void updateItem(int i) {
        final IndicatorItem item = items[i];
        if (item.isPast(item.getPosition()) && (!item.moveAnimator.isRunning() || (item.slideDirection != SlideDirection.slidingBackward))) {
            item.setPosition(item.getRestPosition());
        }
    }

    /**
     * Does nothing if no item is selected.
     */
    public void deselectItem() {
        if (selectedIndex == -1) return;
        for (int i = 0; i < itemCount; i++) {

            // By operator precedence this reads as: growing, or larger than rest and not already
            // shrinking.
            if (items[i].zoomState == ZoomState.zoomingIn || items[i].size > restSize && items[i].zoomState != ZoomState.zoomingOut) {
                items[i].zoomOut();
            }
        }
        selectedIndex = -1;
    }

    /**
     * Clearing items forces initItems to recreate the arrays and reload the icons even when the
     * count is unchanged. requestLayout then lets onLayout place the new items beyond the edge.
     */
    public void rebuild() {
        updateSizes();
        items = null;
        initItems();
        requestLayout();
    }

    /**
     * Each slot starts at the sensor padding plus i * itemSize + 1 and spans itemSize - 2, leaving
     * a 1px gap on each side. For example, paddingTop 100, itemSize 120 and i = 2 give slotStart
     * 341 and extent 118. BOTTOM measures from the left padding, while LEFT and RIGHT measure from
     * the top padding.
     */
    void layoutItems() {
        switch (edge) {
            case RIGHT:
                for (int i = 0; i < itemCount; i++) {

                    if (items[i] == null) {
                        items[i] = new IndicatorItem(-Integer.MAX_VALUE, sensorArea.sensorPaddingTop + i * itemSize + 1, itemSize - 2, restSize, i);
                    } else {
                        // A reused item is reset to the unplaced marker, and initPosition then
                        // puts it beyond the edge at once. New items wait for onLayout.
                        items[i].init(-Integer.MAX_VALUE, sensorArea.sensorPaddingTop + i * itemSize + 1, itemSize - 2, restSize);
                        items[i].initPosition();
                    }
                }
                break;
            case BOTTOM:
                for (int i = 0; i < itemCount; i++) {

                    if (items[i] == null) {
                        items[i] = new IndicatorItem(-Integer.MAX_VALUE, sensorArea.sensorPaddingLeft + i * itemSize + 1, itemSize - 2, restSize, i);
                    } else {
                        items[i].init(-Integer.MAX_VALUE, sensorArea.sensorPaddingLeft + i * itemSize + 1, itemSize - 2, restSize);
                        items[i].initPosition();
                    }
                }
                break;
            case LEFT:
                for (int i = 0; i < itemCount; i++) {
                    if (items[i] == null) {
                        items[i] = new IndicatorItem(-Integer.MAX_VALUE, sensorArea.sensorPaddingTop + i * itemSize + 1, itemSize - 2, restSize, i);
                    } else {
                        items[i].init(-Integer.MAX_VALUE, sensorArea.sensorPaddingTop + i * itemSize + 1, itemSize - 2, restSize);
                        items[i].initPosition();
                    }
                }
                break;
        }
    }

    public void loadIcons() {
        final ButtonStyle buttonStyle = controller.settings.buttonStyles;
        for (int i = 0; i < itemCount; i++) {
            // Row indices 0, 1 and 2 fill the primary, secondary and tertiary icon sets.
            int type = (settings.actionAt(0, i));
            Drawable icon = buttonStyle.getActionIcon(type, settings.appState.iconColor, resolver, settings.intentAt(0, i));
            primaryIcons[i] = new IconState(type, icon);

            type = (settings.actionAt(1, i));
            icon = buttonStyle.getActionIcon(type, settings.appState.iconColor, resolver, settings.intentAt(1, i));
            secondaryIcons[i] = new IconState(type, icon);

            type = (settings.actionAt(2, i));
            icon = buttonStyle.getActionIcon(type, settings.appState.iconColor, resolver, settings.intentAt(2, i));
            tertiaryIcons[i] = new IconState(type, icon);

            itemDrawables[i] = buttonStyle.getButtonDrawable(cover);

        }
        // Paint colours follow the icon loop, one per colour slot; an item's index modulo 4 picks
        // among them.
        colorPaints[0].setColor(settings.appState.buttonBlue);
        colorPaints[1].setColor(settings.appState.buttonGreen);
        colorPaints[2].setColor(settings.appState.buttonRed);
        colorPaints[3].setColor(settings.appState.buttonOrange);
        borderPaint.setColor(settings.appState.buttonBorderColor);
        shadowDrawable = buttonStyle.getShadowDrawable(getContext(), settings.appState);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Items paint in index order, so where items overlap a later one covers an earlier one.
        for (int i = 0; i < itemCount; i++) {
            items[i].draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Caps the stored view size at the real screen size, so rest positions stay on screen when
        // the view is larger.
        final int realH = ((App) cover.getApplication()).getRealHeight();
        viewHeight = Math.min(getHeight(), realH);
        final int realW = ((App) cover.getApplication()).getRealWidth();
        viewWidth = Math.min(getWidth(), realW);
        // Only items still holding the -Integer.MAX_VALUE marker move; items already placed keep
        // their position.
        for (IndicatorItem indicatorItem : items) {
            indicatorItem.initPosition();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sensorArea.updateScreenLocation();
    }

    /**
     * Example: with sensorStep 120 and buttonSize 150, activeSize is capped to 118 and restSize
     * becomes about 78.7.
     */
    void updateSizes() {
        itemSize = sensorArea.sensorStep;
        activeSize = controller.settings.buttonSize;
        if (activeSize > itemSize - 2) {
            activeSize = itemSize - 2;
        }
        restSize = activeSize * 2 / 3;
    }

    /**
     * Re-lays the slots without reloading icons; existing items are reset to beyond the edge.
     */
    public void refresh() {
        updateSizes();
        layoutItems();
    }


    /**
     * Icon plus a flag telling setIconState whether to apply the configured alpha and tint.
     */
    class IconState {
        public Drawable drawable;
        public boolean tinted;

        public IconState(int type, Drawable drawable) {
            this.drawable = drawable;
            // Intent actions are not tinted, so those icons keep their own colours.
            tinted = !SwipeAction.isIntentAction(type);
        }
    }


    /**
     * position is the coordinate across the edge: x for LEFT and RIGHT, y for BOTTOM. slotStart
     * and extent give the slot's start and length along the edge.
     */
    class IndicatorItem {
        Drawable icon;
        Drawable highlight;
        IconState primaryState;
        IconState secondaryState;
        IconState tertiaryState;
        /**
         * 0.83 of the rest size passed to init, and the base for icon dimensions.
         */
        float maxSize;
        /**
         * Shadows the outer restSize and always equals maxSize after init, so maxSize / restSize
         * in draw is 1 and ratio equals size.
         */
        float restSize;
        float iconHeight;
        float iconWidth;
        float intrinsicWidth;
        float intrinsicHeight;
        int index;
        Paint paint;
        /**
         * Pulse factor; draw multiplies both dot size and icon size by it.
         */
        float iconScale = 1.0f;
        /**
         * This animator drives the item's size, not its position.
         */
        ValueAnimator sizeAnimator = new ValueAnimator();
        ValueAnimator moveAnimator = new ValueAnimator();
        ValueAnimator pulseAnimator = new ValueAnimator();
        ItemVisibility visibility = ItemVisibility.show;
        ZoomState zoomState = ZoomState.idle;
        SlideDirection slideDirection = SlideDirection.idle;
        private Rect highlightBounds = new Rect();
        private Rect iconBounds = new Rect();
        private Rect scratchRect = new Rect();
        private Rect clipRect = new Rect();
        private float position;
        private float size;
        private float ratio;
        private float extent;
        private float slotStart;

        public IndicatorItem(float position, float slotStart, float extent, float viewRestSize, int index) {
            this.index = index;
            // index is set first, because init reads the icon arrays by index.
            init(position, slotStart, extent, viewRestSize);
            paint = new Paint();
            paint.setColor(Color.argb(100, (int) (Math.random() * 1000), (int) (Math.random() * 1000), (int) (Math.random() * 1000)));

            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setSize((float) animation.getAnimatedValue());
                }
            });

            sizeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // In Android, cancel calls onAnimationCancel and then onAnimationEnd, so
                    // either path returns the zoom state to idle.
                    zoomState = ZoomState.idle;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    zoomState = ZoomState.idle;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    setPosition((float) animation.getAnimatedValue());
                }
            });

            moveAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A move that ends with no size animation running but a zoom state still set
                    // snaps to the view's rest size. getOuter is needed because this item's own
                    // restSize field shadows the view's.
                    slideDirection = SlideDirection.idle;
                    if (sizeAnimator != null && !sizeAnimator.isRunning()) {
                        if (zoomState != ZoomState.idle) {
                            setSize(getOuter().restSize);
                            zoomState = ZoomState.idle;
                        }
                    }

                    // An item that comes to rest beyond the edge gets its primary icon and rest
                    // size back, ready for its next appearance.
                    if (isNearEdge()) {
                        resetIcon();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Because cancel is followed by onAnimationEnd, the end handler above also
                    // runs after a cancel.
                    slideDirection = SlideDirection.idle;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    iconScale = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }

        /**
         * Fits the highlight drawable into slot r and keeps its intrinsic aspect ratio. The length
         * along the edge is capped at the slot length and centred. The thickness across the edge
         * is placed margin pixels from the edge: from r.left for LEFT, from the sensor right for
         * RIGHT, and from the sensor bottom for BOTTOM. For example, LEFT with slot height 118,
         * indicatorSize 80 and intrinsic size 20x100 gives width 16, inset 19 at top and bottom.
         */
        private void layoutHighlight(Rect r) {
            final float margin = controller.settings.indicatorMargin;

            switch (edge) {
                case LEFT:
                    float innerSize = controller.settings.indicatorSize;
                    if (innerSize > r.height()) {
                        innerSize = r.height();
                    }
                    float targetWidth = innerSize * (intrinsicWidth / intrinsicHeight);
                    float dy = (r.height() - innerSize) / 2f;
                    highlightBounds.top = (int) (r.top + dy);
                    highlightBounds.bottom = (int) (r.bottom - dy);
                    highlightBounds.left = (int) (r.left + margin);
                    highlightBounds.right = (int) (highlightBounds.left + targetWidth);
                    break;
                case RIGHT:
                    innerSize = controller.settings.indicatorSize;
                    if (innerSize > r.height()) {
                        innerSize = r.height();
                    }
                    targetWidth = innerSize * (intrinsicWidth / intrinsicHeight);
                    dy = (r.height() - innerSize) / 2f;
                    highlightBounds.top = (int) (r.top + dy);
                    highlightBounds.bottom = (int) (r.bottom - dy);
                    highlightBounds.right = (int) (sensorArea.getSensorRight() - margin);
                    highlightBounds.left = (int) (highlightBounds.right - (targetWidth));
                    break;
                case BOTTOM:
                    innerSize = controller.settings.indicatorSize;
                    if (innerSize > r.width()) {
                        innerSize = r.width();
                    }
                    // For BOTTOM, targetWidth is the vertical thickness, so the ratio is inverted.
                    targetWidth = innerSize * (intrinsicHeight / intrinsicWidth);
                    float dx = (r.width() - innerSize) / 2f;
                    highlightBounds.left = (int) (r.left + dx);
                    highlightBounds.right = (int) (r.right - dx);
                    highlightBounds.bottom = (int) (sensorArea.getSensorBottom() - margin);
                    highlightBounds.top = (int) ((highlightBounds.bottom) - targetWidth);
                    break;
            }
        }

        /**
         * Draws the optional shadow first, then a filled circle, or a border circle with a smaller
         * coloured circle inside it.
         */
        private void drawDot(Rect rect, Canvas canvas) {
            if (shadowDrawable != null) {
                int shadowSize = 0;
                if (settings.appState.buttonShadow == 1) {
                    // With shadows on, the shadow is inset by 7% of the width per side; a 60px
                    // rect gives 4px. It is then shifted down by 5% of the height.
                    shadowSize = (int) (rect.width() * 0.07f);
                }
                scratchRect.set(rect.left + shadowSize, rect.top + shadowSize, rect.right - shadowSize, rect.bottom - shadowSize);
                scratchRect.offset(0, (int) (rect.height() * 0.05f));
                shadowDrawable.setBounds(scratchRect);
                shadowDrawable.draw(canvas);
            }

            final float cx = rect.centerX();
            final float cy = rect.centerY();
            final float radius = rect.width() / 2f;
            if (settings.appState.buttonBorderSize == 0f) {
                canvas.drawCircle(cx, cy, radius * 0.83f, colorPaints[index % 4]);
            } else {
                // Example: buttonBorderSize 0.3 and defaultBorderSize 0.2 give delta 1, so the
                // inner circle has radius 0.6r + 0.15r = 0.75r, inside the 0.83r border circle.
                final float delta = (0.5f - settings.appState.buttonBorderSize) / settings.appState.defaultBorderSize;
                final float circleSize = 0.6f * radius + delta / 2 * radius * 0.3f;
                canvas.drawCircle(cx, cy, radius * 0.83f, borderPaint);
                canvas.drawCircle(cx, cy, circleSize, colorPaints[index % 4]);
            }
        }


        /**
         * A zero icon transparency hides the icon. Otherwise the icon is scaled by the ratio of
         * the rect width to maxSize and centred. Example: maxSize 50 gives iconWidth 15; a 60px
         * rect gives scale 1.2, so ow is 18 and dx is 21.
         */
        private void drawIcon(Rect r, Canvas canvas) {
            if (icon != null) {
                if (settings.appState.iconTransparent == 0) {
                    return;
                }
                float scale = r.width() / maxSize;
                float oh = iconHeight * scale * iconScale;
                float ow = iconWidth * scale * iconScale;
                float dx = (r.width() - ow) / 2.0f;
                float dy = (r.height() - oh) / 2.0f;
                iconBounds.top = (int) (r.top + dy);
                iconBounds.left = (int) (r.left + dx);
                iconBounds.right = (int) (r.right - dx);
                iconBounds.bottom = (int) (r.bottom - dy);
                icon.setBounds(iconBounds);
                icon.draw(canvas);
            }
        }


        private void drawHighlight(Canvas canvas) {
            float intensity = controller.settings.indicatorTransparent;
            if (intensity == 0f) return;
            highlight.setBounds(highlightBounds);
            // Intensity is read as a fraction: 0.5 gives alpha 127.
            highlight.setAlpha((int) (intensity * 255));
            highlight.draw(canvas);
        }

        private void setIconState(IconState iconState) {
            icon =  iconState != null ? iconState.drawable : null;

            if (icon != null) {
                // Icon width is 30% of maxSize; the height follows the drawable's intrinsic aspect
                // ratio.
                iconWidth = (maxSize * 0.3f);
                iconHeight = iconWidth * (icon.getIntrinsicHeight() / (float) icon.getIntrinsicWidth());
                if (iconState.tinted) {
                    icon.setAlpha((int) (settings.appState.iconTransparent * 255));

                    final int c = settings.appState.iconColor;
                    // A white or transparent icon colour falls back to tinting with white.
                    if (c != Color.WHITE && c != Color.TRANSPARENT) {
                        // mutate gives the drawable its own state, so the tint does not spread to
                        // other users of the same drawable.
                        SystemToggles.tintDrawable(icon.mutate(), c);
                    } else {
                        SystemToggles.tintDrawable(icon.mutate(), Color.WHITE);
                    }
                }
            } else {
                iconHeight = iconWidth = 0;
            }
        }


        /**
         * Reuses clipRect as the slot rectangle. The across-edge bounds come from the canvas clip,
         * clamped to the screen. The along-edge bounds are replaced by slotStart and extent.
         */
        protected void draw(Canvas canvas) {
            canvas.getClipBounds(clipRect);
            final int screenWidth = ((App) cover.getApplication()).getRealWidth();
            final int screenHeight = ((App) cover.getApplication()).getRealHeight();
            if (clipRect.left < 0)
                clipRect.left = 0;

            if (clipRect.right > screenWidth)
                clipRect.right = screenWidth;

            if (clipRect.bottom > screenHeight)
                clipRect.bottom = screenHeight;
            switch (edge) {
                case RIGHT:
                    clipRect.top = (int) (slotStart);
                    clipRect.bottom = (int) (slotStart + extent);
                    layoutHighlight(clipRect);
                    // The highlight is drawn once the dot has moved inward past the highlight's
                    // centre. When the button size is 0 no dot is drawn and the highlight always
                    // shows.
                    if (highlightBounds.centerX() < position || settings.appState.buttonSize == 0) {
                        drawHighlight(canvas);
                    }
                    // The dot and icon are skipped while the item is parked beyond the edge, or
                    // when the button size is 0.
                    if (!isNearEdge() && settings.appState.buttonSize != 0) {
                        // The dot is a square of size * iconScale centred on position across the
                        // edge and centred in the slot along it. For example, size 40 at scale 1.2
                        // is 48: position 1030 spans 1006 to 1054, and in a 118px slot the top
                        // inset is 35.
                        float scaledSize = this.size * iconScale;
                        float dy = (clipRect.height() - scaledSize) / 2f;
                        float dx = position - (scaledSize / 2);
                        clipRect.top = (int) (clipRect.top + dy);
                        clipRect.left = (int) dx;

                        // Because this item's maxSize equals its restSize, ratio equals size here.
                        ratio = this.maxSize / restSize * size;
                        dx = ratio * iconScale;
                        clipRect.bottom = (int) (clipRect.top + scaledSize);
                        clipRect.right = (int) (clipRect.left + dx);
                        drawDot(clipRect, canvas);
                        drawIcon(clipRect, canvas);
                    }

                    break;

                case LEFT:
                    clipRect.top = (int) (slotStart);
                    clipRect.bottom = (int) (slotStart + extent);
                    layoutHighlight(clipRect);
                    // Same test as RIGHT with the comparison flipped, because on the LEFT edge
                    // coordinates grow away from the edge.
                    if (highlightBounds.centerX() >= position || settings.appState.buttonSize == 0) {
                        drawHighlight(canvas);
                    }
                    if (!isNearEdge() && settings.appState.buttonSize != 0) {
                        float scaledSize = this.size * iconScale;
                        float dy = (clipRect.height() - scaledSize) / 2f;
                        float dx = position - (scaledSize / 2);
                        clipRect.top = (int) (clipRect.top + dy);
                        clipRect.left = (int) dx;

                        ratio = this.maxSize / restSize * size;
                        dx = ratio * iconScale;
                        clipRect.bottom = (int) (clipRect.top + scaledSize);
                        clipRect.right = (int) (clipRect.left + dx);
                        drawDot(clipRect, canvas);
                        drawIcon(clipRect, canvas);
                    }
                    break;

                case BOTTOM:
                    clipRect.left = (int) (slotStart);
                    clipRect.right = (int) (slotStart + extent);
                    layoutHighlight(clipRect);
                    if (highlightBounds.centerY() < position || settings.appState.buttonSize == 0) {
                        drawHighlight(canvas);
                    }
                    if (!isNearEdge() && settings.appState.buttonSize != 0) {
                        float scaledSize = this.size * iconScale;
                        float dx = (clipRect.width() - scaledSize) / 2f;
                        float dy = position - (scaledSize / 2);
                        clipRect.left = (int) (clipRect.left + dx);
                        clipRect.top = (int) dy;
                        // restSize / maxSize is also 1, so the dot's height again equals its
                        // width.
                        ratio = restSize / this.maxSize * size;
                        dx = ratio * iconScale;
                        clipRect.right = (int) (clipRect.left + scaledSize);
                        clipRect.bottom = (int) (clipRect.top + dx);
                        drawDot(clipRect, canvas);
                        drawIcon(clipRect, canvas);
                    }
            }
        }


        public float getPosition() {
            return position;
        }

        /**
         * Rest lies buttonMargin plus half the active size in from the edge. Example: RIGHT with
         * viewWidth 1080, margin 20 and activeSize 60 gives 1030. BOTTOM measures from the view
         * height when touch is enabled, and otherwise from the app's screen height.
         */
        public float getRestPosition() {
            final float targetPos = controller.settings.buttonMargin + activeSize / 2f;
            switch (edge) {
                case BOTTOM:
                    final int height = controller.settings.touchEnabled ? (int) viewHeight : ((App) cover.getApplication()).getScreenHeight();
                    return height - targetPos;
                case RIGHT:
                    return viewWidth - targetPos;
                case LEFT:
                    return targetPos;
            }
            return 0;
        }

        /**
         * Half the view's rest size beyond the real screen edge; a real width of 1080 with
         * restSize 40 gives 1100 for RIGHT.
         */
        public float getOffscreenPosition() {
            switch (edge) {
                case BOTTOM:
                    return ((App) cover.getApplication()).getRealHeight() + PageIndicatorView.this.restSize / 2;
                case RIGHT:
                    return ((App) cover.getApplication()).getRealWidth() + PageIndicatorView.this.restSize / 2;
                case LEFT:
                    return -PageIndicatorView.this.restSize / 2;
            }
            return 0;
        }


        public void hide() {
            // Slides out over 300 ms.
            animateTo(getOffscreenPosition(), 300);
            visibility = ItemVisibility.hide;
        }

        /**
         * True once position is within 1px of the offscreen position or beyond it.
         */
        public boolean isNearEdge() {
            final float dest = getOffscreenPosition();
            if (edge == BarConfig.Edge.LEFT) {
                return position <= dest + 1;
            } else if (edge == BarConfig.Edge.BOTTOM) {
                return position >= dest - 1;
            } else if (edge == BarConfig.Edge.RIGHT) {
                return position >= dest - 1 ;
            }
            return false;
        }

        /**
         * True when the coordinate lies inward of the rest position, away from the edge. Example:
         * LEFT with rest 50 gives true for 80 and false for 30.
         */
        public boolean isPast(float coordinate) {
            switch (edge) {
                case RIGHT:
                    return coordinate < getRestPosition();
                case LEFT:
                    return coordinate > getRestPosition();
                case BOTTOM:
                    return coordinate < getRestPosition();
            }
            return false;
        }

        public void setPosition(float newPos) {
            // Skips the redraw when nothing changed.
            if (position == newPos) return;
            position = newPos;
            invalidate();
        }

        /**
         * When already at the target, any running move is cancelled and the item reports idle.
         */
        public void animateTo(float target, long duration) {
            if (position == target) {
                moveAnimator.cancel();
                slideDirection = SlideDirection.idle;

                return;
            }

            if (moveAnimator.isRunning()) moveAnimator.cancel();
            moveAnimator.setFloatValues(position, target);
            moveAnimator.setDuration(duration);
            moveAnimator.start();

            // The direction is set after cancel and start, because cancel's listener resets it to
            // idle. Forward means the coordinate grows.
            slideDirection = (target > position) ? SlideDirection.slidingFoward : SlideDirection.slidingBackward;
        }

        public void resetIcon() {
            if (icon != primaryState.drawable) {
                setIconState(primaryState);
            }
            // Resets to the view's rest size, not the item's own restSize field.
            setSize(PageIndicatorView.this.restSize);
            zoomState = ZoomState.idle;

        }

        public void pulse() {
            if (pulseAnimator.isRunning()) pulseAnimator.cancel();
            // Over 300 ms the scale overshoots to 1.2, dips to 0.9 and settles back at 1.
            pulseAnimator.setFloatValues(1f, 1.2f, 1.05f, 0.9f, 1);
            pulseAnimator.setDuration(300);
            pulseAnimator.start();
        }

        public void setSize(float size) {
            this.size = size;
            invalidate();
        }
        public void animateSize(float from, float to, long duration) {
            // Equal endpoints cancel any running resize instead of starting an animation.
            if (from == to) {
                zoomState = ZoomState.idle;
                sizeAnimator.cancel();
                return;
            }

            if (sizeAnimator.isRunning()) sizeAnimator.cancel();
            sizeAnimator.setFloatValues(from, to);
            sizeAnimator.setDuration(duration);
            sizeAnimator.start();
        }

        public void show() {
            // Slides in over 100 ms, faster than hide.
            animateTo(getRestPosition(), 100);
            visibility = ItemVisibility.show;
        }

        // -Integer.MAX_VALUE marks a position that has not been placed yet
        void initPosition() {
            if (position == -Integer.MAX_VALUE) {
                position = getOffscreenPosition();
            }
        }

        /**
         * The index must be set and loadIcons must have filled the arrays, because this reads
         * primaryIcons[index] and itemDrawables[index].
         */
        void init(float position, float slotStart, float extent, float viewRestSize) {
            this.position = position;
            size = viewRestSize;
            this.slotStart = slotStart;
            this.extent = extent;
            // The item's own maxSize and restSize are 0.83 of the given rest size; size starts at
            // the full given value.
            maxSize = viewRestSize * 0.83f;
            this.restSize = maxSize;
            primaryState = primaryIcons[index];
            secondaryState = secondaryIcons[index];
            tertiaryState = tertiaryIcons[index];
            highlight = itemDrawables[index];
            setIconState(primaryState);
            intrinsicWidth = highlight.getIntrinsicWidth();
            intrinsicHeight = highlight.getIntrinsicHeight();
            ratio = (maxSize / this.restSize) * viewRestSize;
        }

        public void zoomIn() {
            // zoomState is set after animateSize, because cancelling the running resize fires the
            // listener that resets it to idle.
            animateSize(size, activeSize, 100);
            zoomState = ZoomState.zoomingIn;
        }

        public void zoomOut() {
            // Shrinks over 200 ms, twice as long as growing.
            animateSize(size, PageIndicatorView.this.restSize, 200);
            zoomState = ZoomState.zoomingOut;
        }

        /**
         * Lets the anonymous listeners reach the view's restSize, which the item's own restSize
         * field shadows.
         */
        PageIndicatorView getOuter() {
            return (PageIndicatorView.this);
        }
    }

    /**
     * Forward and backward refer to the position coordinate increasing or decreasing.
     */
    public enum SlideDirection {
        slidingFoward, slidingBackward, idle
    }

    public enum ZoomState {
        zoomingOut, zoomingIn, idle
    }

    public enum ItemVisibility {
        show, hide
    }

}
