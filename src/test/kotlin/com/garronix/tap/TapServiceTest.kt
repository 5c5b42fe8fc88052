/*
 * Tests TapService's floating bubble and BubbleAnimator under Robolectric. startBubble records the
 * start intent, creates the service from it and idles the main looper so delayed work settles. The
 * tests then drive the bubble with synthetic touches and read its windows straight from the shadow
 * window manager. Covered are the bubble's look and default position, tap-to-open, the drag clamp
 * and side snap with the saved position, icon fallback, and release over the close area. The
 * animator tests check timing, a straight path and that a second animate call replaces the first.
 */
package com.garronix.tap

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.garronix.tap.activities.LaunchActionActivity
import com.garronix.tap.activities.MainActivity
import com.garronix.tap.bubble.BubbleAnimator
import com.garronix.tap.bubble.TapService
import com.garronix.tap.helpers.ServiceHelper
import com.garronix.tap.utils.BubblePrefs
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TapServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = BubblePrefs(app)
    /**
     * The getter reads the window list on every access, so it sees windows added or removed in
     * between.
     */
    private val windows get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    /**
     * idleFor moves the main looper's clock forward, running posted runnables and animation frames
     * due in that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * startService alone only records the intent under Robolectric, so the service is created from
     * that recorded intent.
     */
    private fun startBubble(): ServiceController<TapService> {
        ServiceHelper.startBubbleService(app)
        val controller = Robolectric.buildService(TapService::class.java, shadowOf(app).nextStartedService).create()
        idle(400)
        return controller
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /**
     * The second window holds the bubble's button.
     */
    private fun fab() = windows[1].findViewById<FloatingActionButton>(R.id.tap)!!

    @Test
    fun bubbleShowsOpensOnTapAndSnapsToTheSideOnRelease() {
        prefs.setBubbleActionId(2)
        prefs.setBubbleColor("#A4C8FF")
        prefs.setBubbleSize(64)
        startBubble()
        assertEquals(3, windows.size)
        assertTrue(ServiceHelper.isServiceRunning(app))
        val fab = fab()
        assertEquals(Color.parseColor("#A4C8FF"), fab.backgroundTintList!!.defaultColor)
        // customSize takes the saved size unchanged: 64 in, 64 out.
        assertEquals(64, fab.customSize)
        // Default position: the right edge (320 - 64 - 4) at a third of the free height ((470 - 74 - 64) / 3).
        val params = windows[1].layoutParams as WindowManager.LayoutParams
        assertEquals(Point(252, 110), Point(params.x, params.y))
        assertEquals(View.VISIBLE, windows[1].visibility)

        // A down and an up at the same point with no move in between count as a tap.
        touch(fab, MotionEvent.ACTION_DOWN, 270f, 130f)
        touch(fab, MotionEvent.ACTION_UP, 270f, 130f)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(LaunchActionActivity::class.java.name, opened.component!!.className)
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // Dragged past the left edge it stays on screen; released, it snaps left and saves where.
        touch(fab, MotionEvent.ACTION_DOWN, 270f, 130f)
        touch(fab, MotionEvent.ACTION_MOVE, -40f, 200f)
        // The window's x is clamped to 0 while the finger is at -40.
        assertEquals(0, params.x)
        // The first window is shown only while a drag is in progress.
        assertEquals(View.VISIBLE, windows[0].visibility)
        touch(fab, MotionEvent.ACTION_UP, -40f, 200f)
        // The second of idling lets the snap animation finish before the position is read.
        idle(1000)
        // Both saved coordinates are non-zero, so the fallbacks of 1 are ignored.
        assertEquals(Point(-4, 184), prefs.getSafePosition(1, 1))
        assertEquals(View.GONE, windows[0].visibility)
    }

    @Test
    fun tapWhenNotConfiguredOpensMainActivity() {
        startBubble()
        touch(fab(), MotionEvent.ACTION_DOWN, 270f, 130f)
        touch(fab(), MotionEvent.ACTION_UP, 270f, 130f)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun bubbleIconFollowsTheSavedIdAndFallsBackToTap() {
        // Ids 0 and 11 both give the tap icon; 0 selects it, while 11 lies outside the known
        // icons.
        for ((id, icon) in listOf(4 to R.drawable.ic_face, 10 to R.drawable.ic_tag, 0 to R.drawable.ic_tap_on, 11 to R.drawable.ic_tap_on)) {
            prefs.setBubbleIconId(id)
            val controller = startBubble()
            assertEquals(icon, shadowOf(fab().drawable).createdFromResId)
            // Destroying between rounds removes the windows, so the next round creates a fresh
            // bubble.
            controller.destroy()
        }
    }

    @Test
    fun releaseOverTheCloseButtonStopsTheService() {
        val controller = startBubble()
        touch(fab(), MotionEvent.ACTION_DOWN, 270f, 130f)
        // The close button sits at the bottom centre: x 132..188 and the lowest 96 dp of the screen.
        touch(fab(), MotionEvent.ACTION_MOVE, 150f, 420f)
        touch(fab(), MotionEvent.ACTION_UP, 150f, 420f)
        idle(300)
        // The service stopped itself rather than being stopped from outside.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        // Destroying the service removes all of its windows and clears the saved running status.
        assertEquals(0, windows.size)
        assertFalse(ServiceHelper.isServiceRunning(app))
    }

    @Test
    fun animatorMovesInAStraightLineAndEndsAtTheTargetInTime() {
        val xs = mutableListOf<Float>()
        var endedAt = 0L
        val animator = BubbleAnimator()
        animator.setListener(object : BubbleAnimator.AnimationListener {
            override fun onAnimationEnd() { endedAt = SystemClock.uptimeMillis() }
            override fun onPositionChanged(x: Float, y: Float) {
                // y stays at 100 on every frame, so the path stays on the straight line between
                // the two points.
                assertEquals(100f, y)
                xs += x
            }
        })
        val start = SystemClock.uptimeMillis()
        animator.animate(Point(0, 100), Point(2400, 100))
        idle(4000)
        // 2400 px at density 1 is 2400 dp: (2000 + 500) * 1.25 = 3125 ms.
        assertTrue(endedAt - start in 3125L..3160L)
        // The first sample lies near the start and no sample overshoots the range by more than 1
        // px.
        assertTrue(xs.first() < 10f && xs.all { it > -1f && it < 2401f })
        assertEquals(2400f, xs.last(), 0.5f)
    }

    @Test
    fun animatingAgainGoesToTheNewTargetAndEndsOnce() {
        var last: Point? = null
        var ends = 0
        val animator = BubbleAnimator()
        animator.setListener(object : BubbleAnimator.AnimationListener {
            override fun onAnimationEnd() { ends++ }
            override fun onPositionChanged(x: Float, y: Float) { last = Point(x.toInt(), y.toInt()) }
        })
        animator.animate(Point(0, 100), Point(300, 100))
        // The second call comes before any frame, so the first animation is replaced and reports
        // no end of its own.
        animator.animate(Point(0, 100), Point(0, 200))
        idle(2000)
        assertEquals(Point(0, 200) to 1, last to ends)
    }
}
