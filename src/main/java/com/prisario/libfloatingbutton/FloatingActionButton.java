/*
 * Draws a round button: a shadowed filled circle, an optional centered icon, and a ripple drawable
 * on top, measured as a square with room for the shadow. Touches toggle the pressed state, which
 * switches the fill color. hide and setShown post runnables that slide the button vertically
 * through animateTranslation, which records the target visibility in visibilityState.
 * ScrollListener drives these from RecyclerView scrolling.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import privacy.ViewUtils;
import app.widget.FloatingButtonAnimationListener;
import app.widget.ScrollStateHolder;
import app.widget.StyleableIds;
import app.widget.VisibilityCallback;
import androidx.core.content.ContextCompat;

public class FloatingActionButton extends View {
    public final int defaultElevation;
    public final Rect iconBounds = new Rect();
    public final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    public int flags = 0;
    public Drawable imageDrawable;
    public Paint paint;
    public int visibilityState;
    public int size;
    public int normalColor;
    public int pressedColor;
    public int shadowRadius;
    public int shadowColor;
    public int shadowDx;
    public int shadowDy;
    public Drawable drawable;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are in dp and are overridden by the XML attributes below, which are read by
        // their position in StyleableIds.ids.
        shadowRadius = ViewUtils.dpToPx(context, 2);
        shadowDx = ViewUtils.dpToPx(context, 0);
        shadowDy = ViewUtils.dpToPx(context, 1);
        defaultElevation = ViewUtils.dpToPx(context, 4);

        shadowColor = 0x33000000;
        normalColor = 0xff5677FC;
        int pressedRippleColor = 0x33ffffff;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ids);
            try {
                shadowRadius = a.getDimensionPixelSize(13, shadowRadius);
                shadowDx = a.getDimensionPixelSize(14, shadowDx);
                shadowDy = a.getDimensionPixelSize(15, shadowDy);
                shadowColor = a.getColor(12, shadowColor);
                normalColor = a.getColor(9, normalColor);
                // pressedColor stays 0 unless it is set, and onDraw then keeps the normal color
                // while the button is pressed.
                pressedColor = a.getColor(10, pressedColor);
                pressedRippleColor = a.getColor(11, pressedRippleColor);
                // size stays 0 without the attribute, which makes onSizeChanged use a 36dp icon.
                size = a.getDimensionPixelSize(8, size);
                int imageResId = a.getResourceId(7, 0);
                if (imageResId != 0) {
                    imageDrawable = ContextCompat.getDrawable(context, imageResId);
                }
            } finally {
                a.recycle();
            }
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The paint draws the shadow around the circle, and onMeasure and onSizeChanged reserve
        // space for it.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        setRippleColor(pressedRippleColor);
        // Starts from the real visibility, so the first animateTranslation compares against it.
        visibilityState = getVisibility();
    }

    public static int getBottomMargin(FloatingActionButton floatingActionButton) {
        return floatingActionButton.getMarginBottom();
    }

    /**
     * Arguments map to TranslateAnimation as fromY = y and toY = visibilityState, with X held at
     * the current translation. state is the visibility value recorded. Nothing happens when state
     * already matches, so repeated scroll events do not restart a running slide.
     */
    public static void animateTranslation(FloatingActionButton floatingActionButton, int y, int visibilityState, int state) {
        if (floatingActionButton.visibilityState != state) {
            floatingActionButton.visibilityState = state;
            floatingActionButton.clearAnimation();
            TranslateAnimation translateAnimation = new TranslateAnimation(floatingActionButton.getTranslationX(), floatingActionButton.getTranslationX(), y, visibilityState);
            translateAnimation.setDuration(200);
            // With fill-after off, the drawn offset is dropped once the animation ends.
            translateAnimation.setFillAfter(false);
            translateAnimation.setInterpolator(floatingActionButton.interpolator);
            translateAnimation.setAnimationListener(new FloatingButtonAnimationListener(floatingActionButton));
            floatingActionButton.startAnimation(translateAnimation);
        }
    }

    /**
     * Returns 0 when the layout params are absent or carry no margins, so the slide distance is
     * then just the height.
     */
    private int getMarginBottom() {
        int bottomMargin = 0;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return bottomMargin;
    }

    /**
     * Removes both pending runnables so that only the latest request runs. It then posts
     * hideRunnable, which reads the height when it runs rather than now.
     */
    public void hide() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
        post(hideRunnable);
    }

    private void setRippleColor(int rippleColor) {
        drawable = ViewUtils.createRippleDrawable(0, rippleColor);
    }

    /**
     * true posts showRunnable. false cancels pending slides and any running animation, then sets
     * visibility to 4 (View.INVISIBLE) at once, without sliding.
     */
    public void setShown(boolean isShown) {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
        if (isShown) {
            post(showRunnable);
        } else {
            visibilityState = 4;
            clearAnimation();
            setVisibility(visibilityState);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        if (drawable != null) {
            drawable.setHotspot(x, y);
        }
        super.drawableHotspotChanged(x, y);
    }

    @Override
    public void drawableStateChanged() {
        // Neither drawable is the view's background, so state changes such as pressed must be
        // passed to them by hand.
        if (drawable != null) {
            drawable.setState(getDrawableState());
        }
        if (imageDrawable != null) {
            imageDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Paint order is circle, then icon, then ripple, so the ripple overlays both. A
        // pressedColor of 0 keeps the normal fill.
        if (isPressed() && pressedColor != 0) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(normalColor);
        }
        //画圆
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2.0f, paint);
        //图标
        if (imageDrawable != null) {
            imageDrawable.setBounds(iconBounds);
            imageDrawable.draw(canvas);
        }
        //水波纹
        if (drawable != null) {
            drawable.setBounds(circleBounds);
            drawable.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content arrives as AT_MOST and gets 56dp; any other mode takes the size from the
        // spec.
        int widthSize = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? ViewUtils.dpToPx(getContext(), 56) : MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? ViewUtils.dpToPx(getContext(), 56) : MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side makes the view square, and twice the shadow radius is added. For
        // example, 56dp at density 2 is 112px, plus 2 * 4px of shadow gives 120px. This local size
        // hides the field of the same name.
        int size = Math.min(widthSize, heightSize);
        if (shadowRadius > 0) {
            size += shadowRadius * 2;
        }
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(childMeasureSpec, childMeasureSpec);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width > 0 && height > 0) {
            // Starts from the content area, shifts it against the shadow offset, and shrinks it by
            // the shadow radius so the shadow stays inside the view. With a 120px view, no
            // padding, dy 2 and radius 4, the bounds go from (0,0,120,120) to (0,-2,120,118) and
            // then to (4,2,116,114).
            circleBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
            circleBounds.offset(-shadowDx, -shadowDy);
            circleBounds.inset(shadowRadius, shadowRadius);
            iconBounds.set(circleBounds);
            int iconSize = size == 0 ? ViewUtils.dpToPx(getContext(), 36) : size;
            // Centers the icon: a 112px circle and a 72px icon (36dp at density 2) give an inset
            // of 20. An icon wider than the circle makes the inset negative, and the bounds then
            // grow.
            int inset = (iconBounds.width() - iconSize) / 2;
            iconBounds.inset(inset, inset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean isChild = super.onTouchEvent(motionEvent);
        if (isEnabled() && getVisibility() == VISIBLE) {
            int action = motionEvent.getAction();
            // Pressed is set by hand on down and cleared on up or cancel, and invalidate then
            // redraws with the matching fill. Other actions return without touching it, and
            // super's result is always returned.
            if (action == MotionEvent.ACTION_DOWN) {
                setPressed(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                setPressed(false);
            } else {
                return isChild;
            }
            invalidate();
        }
        return isChild;
    }

    public void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setPressedColor(int i) {
        pressedColor = i;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        // The paint keeps the shadow values from when they were set, so the shadow must be set
        // again for the new color to show.
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        invalidate();
    }

    /**
     * Slides from height plus bottom margin back up to 0 and records 0 (View.VISIBLE).
     */
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            FloatingActionButton actionButton = FloatingActionButton.this;
            FloatingActionButton.animateTranslation(actionButton, actionButton.getHeight() + FloatingActionButton.getBottomMargin(FloatingActionButton.this), 0, 0);
        }
    };

    /**
     * Slides from 0 down by height plus bottom margin and records 4 (View.INVISIBLE).
     */
    public final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            FloatingActionButton actionButton = FloatingActionButton.this;
            FloatingActionButton.animateTranslation(actionButton, 0, actionButton.getHeight() + FloatingActionButton.getBottomMargin(FloatingActionButton.this), 4);
        }
    };

    /**
     * Initialized with the other field initializers before the constructor body, despite its
     * position here. onSizeChanged sets it and onDraw reads it.
     */
    public final Rect circleBounds = new Rect();


    /**
     * Forwards RecyclerView scroll callbacks to an optional delegate, which runs before this
     * button reacts.
     */
    public class ScrollListener extends ScrollStateHolder {
        public RecyclerView.OnScrollListener delegate;
        public VisibilityCallback listener;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (delegate != null) {
                delegate.onScrolled(recyclerView, dx, dy);
            }
            // Ignores scrolls with |dy| at most scrollOffset. Positive dy calls setShown(true),
            // which slides the button down, and reports onHide. Negative dy calls hide, which
            // slides it back, and reports onShow.
            if (Math.abs(dy) > this.scrollOffset) {
                if (dy > 0) {
                    setShown(true);
                    if (listener != null) {
                        listener.onHide();
                    }
                } else {
                    hide();
                    if (listener != null) {
                        listener.onShow();
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int dx) {
            if (delegate != null) {
                delegate.onScrollStateChanged(recyclerView, dx);
            }
            super.onScrollStateChanged(recyclerView, dx);
        }
    }
}
