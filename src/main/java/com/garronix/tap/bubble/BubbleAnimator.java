/*
 * Moves a point from a start position to an end position along a straight line with a bouncing
 * ease, and reports each position and the finish to one listener. animate stores the four endpoint
 * fields, works out a duration from the travel distance, and starts a new animator that runs from
 * 0 to 1. On each frame the update listener turns the fraction into coordinates from those fields.
 * The end listener zeroes the fields and then reports the end, and only the most recently started
 * animator has it attached.
 */
package com.garronix.tap.bubble;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.BounceInterpolator;

import garronix.libs.kext.extensions.SimpleAnimatorListener;
import kotlin.math.MathKt;

public final class BubbleAnimator {

    public static final Companion Companion = new Companion();

    /**
     * Holds the latest animator so that the next animate call can detach it and cancel it.
     */
    private ValueAnimator animator;

    /**
     * animate and both listeners share these endpoints; the end callback resets all four to 0.
     */
    private float startX;

    private float startY;

    private float endX;

    private float endY;

    private AnimationListener listener;
    private final SimpleAnimatorListener endListener = new SimpleAnimatorListener() {
        public void onEnd(Animator animator) {
            super.onEnd(animator);
            BubbleAnimator.this.startX = 0.0f;
            BubbleAnimator.this.startY = 0.0f;
            BubbleAnimator.this.endX = 0.0f;
            BubbleAnimator.this.endY = 0.0f;
            AnimationListener currentListener = BubbleAnimator.this.listener;
            if (currentListener != null) {
                currentListener.onAnimationEnd();
            }
        }
    };
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            // getAnimatedFraction already includes the bounce, so this is a plain linear blend;
            // with start (0,0), end (100,200) and fraction 0.5 it gives (50,100).
            float x = BubbleAnimator.this.startX
                    + (BubbleAnimator.this.endX - BubbleAnimator.this.startX) * animation.getAnimatedFraction();
            float y = BubbleAnimator.this.startY
                    + (BubbleAnimator.this.endY - BubbleAnimator.this.startY) * animation.getAnimatedFraction();
            AnimationListener currentListener = BubbleAnimator.this.listener;
            if (currentListener != null) {
                currentListener.onPositionChanged(x, y);
            }
        }
    };

    public interface AnimationListener {
        void onAnimationEnd();

        void onPositionChanged(float x, float y);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Euclidean distance from the per-axis minimum and maximum, so argument order does not matter;
     * (10,0) and (4,8) give spans of 6 and 8, which is 10.
     */
    private final double distance(float x1, float y1, float x2, float y2) {
        float minX;
        float minY;
        if (x1 < x2) {
            minX = x1;
        } else {
            minX = x2;
        }
        if (y1 < y2) {
            minY = y1;
        } else {
            minY = y2;
        }
        if (x1 > x2) {
            x2 = x1;
        }
        if (y1 > y2) {
            y2 = y1;
        }
        return Math.sqrt(Math.pow(x2 - minX, 2.0d) + Math.pow(y2 - minY, 2.0d));
    }

    // Distance in dp, truncated to whole thousands plus 500, scaled by 1.25
    private final int calculateDuration(int distance) {
        // Uses the system display density; 2600 px at density 2.0 is 1300 dp, which truncates to
        // 1000, plus 500 is 1500, and times 1.25 is 1875 ms; anything under 1000 dp gives 625 ms.
        Resources res = Resources.getSystem();
        int dur = ((int) (distance / res.getDisplayMetrics().density) / 1000) * 1000 + 500;
        return MathKt.roundToInt(dur * 1.25f);
    }

    public final void animate(Point start, Point end) {
        this.startX = start.x;
        this.startY = start.y;
        this.endX = end.x;
        this.endY = end.y;
        int distance = MathKt.roundToInt(distance(this.startX, this.startY, this.endX, this.endY));
        int duration = calculateDuration(distance);
        // Cancels the previous run first so two animators never drive the same listener at once;
        // its end listener is removed beforehand, so the cancel neither clears the new endpoints nor
        // reports an end.
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.removeListener(this.endListener);
            animator.cancel();
        }
        this.animator = new ValueAnimator();
        this.animator.setFloatValues(0.0f, 1.0f);
        this.animator.setInterpolator(new BounceInterpolator());
        this.animator.setDuration(duration);
        this.animator.addUpdateListener(this.updateListener);
        this.animator.addListener(this.endListener);
        this.animator.start();
    }

    /**
     * Pulls from the top-left corner of viewToPullBounds to that of anchoredBounds, and the widths
     * and heights are ignored.
     */
    public final void animateBounds(Rect anchoredBounds, Rect viewToPullBounds) {
        animate(new Point(viewToPullBounds.left, viewToPullBounds.top), new Point(anchoredBounds.left, anchoredBounds.top));
    }

    /**
     * May be null; both callbacks check for it, so the animation still runs and only the reports
     * are skipped.
     */
    public final void setListener(AnimationListener listener) {
        this.listener = listener;
    }
}
