/*
 * Runs a started Service that puts a draggable floating button and a close target on screen as
 * overlay windows. A touch that never moves opens an activity. A drag moves the bubble window,
 * clamped to the screen, and shows the close target, which grows and vibrates while the bubble's
 * center is over it. Releasing over the target fades everything out and stops the service.
 * Releasing elsewhere animates the bubble to the nearer side edge through BubbleAnimator and saves
 * that position. The touch handlers share the touch offsets, viewX/viewY and the dragging,
 * enlarged and closeViewVisible flags, and onCreate must have set maxX, maxY and the windows
 * before any touch is handled.
 */
package com.garronix.tap.bubble

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import app.common.utils.extensions.fadeIn
import app.common.utils.extensions.millis
import app.common.utils.extensions.setGone
import app.common.utils.extensions.tintDrawable
import app.common.utils.extensions.toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.garronix.tap.R
import com.garronix.tap.activities.LaunchActionActivity
import com.garronix.tap.activities.MainActivity
import com.garronix.tap.extensions.contrastColor
import com.garronix.tap.extensions.statusBarHeight
import com.garronix.tap.utils.BubblePrefs
import garronix.libs.kext.extensions.SimpleAnimatorListener
import garronix.libs.kext.extensions.clearChildrenAnimations
import garronix.libs.kext.extensions.drawable
import garronix.libs.kext.extensions.getActiveIconsColorFor
import garronix.libs.kext.extensions.postDelayed

// Converts a dp value to pixels using the system display density
private val Number.dpToPx: Int
    get() = (toFloat() * Resources.getSystem().displayMetrics.density).toInt()

class TapService : Service(), View.OnTouchListener {

    private var bubbleView: View? = null
    private var touchOverlay: View? = null
    private var closeView: View? = null
    private var closeButton: View? = null
    private var tapButton: View? = null

    // Set to true only after a move actually changes the position. onDragEnd uses it to tell a
    // drag from a tap.
    private var dragging: Boolean = false

    // The button's screen position minus the raw touch at ACTION_DOWN. Adding it to later raw
    // coordinates gives the button's new top-left.
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    // The button's screen position, recorded at ACTION_DOWN. computeTouchPoint compares against it
    // to ignore a touch that has not moved.
    private var viewX = 0
    private var viewY = 0

    private var windowManager: WindowManager? = null

    private var displayMetrics: DisplayMetrics? = null

    private var screenWidth = 0
    private var screenHeight = 0

    // Tracks the close button's scale, so enlarge and shrink, and the vibration, fire only when
    // the hover state changes.
    private var enlarged = false

    // Set as soon as a show or hide starts, so repeated move events do not restart the fade.
    private var closeViewVisible = false

    // Largest top-left window position that keeps the bubble on screen. Both stay 0 until onCreate
    // sets them, so until then the clamps return 0 for any input.
    private var maxX = 0
    private var maxY = 0

    // Example: with maxX = 900, x = -5 gives 0, x = 950 gives 900, and x = 412.7 gives 412 because
    // toInt truncates.
    private fun clampX(x: Float): Int = when {
        x < 0 -> 0
        x > maxX -> maxX
        else -> x.toInt()
    }

    private fun clampY(y: Float): Int = when {
        y < 0 -> 0
        y > maxY -> maxY
        else -> y.toInt()
    }

    private val prefs: BubblePrefs by lazy { BubblePrefs(this) }
    // Read from prefs in dp and converted once, so a running service keeps the size it started
    // with.
    private val bubbleSize: Int by lazy { prefs.bubbleSize.dpToPx }

    // Uses the overlay window type that the API level allows. Not-focusable together with
    // not-touch-modal lets touches outside the window reach the apps below. Top-start gravity
    // makes x and y offsets from the top-left corner.
    private fun createLayoutParams(
        width: Int = WRAP_CONTENT,
        height: Int = WRAP_CONTENT
    ): WindowManager.LayoutParams = WindowManager.LayoutParams(
        width, height,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.TRANSLUCENT
    ).apply {
        gravity = Gravity.START or Gravity.TOP
        x = 0
        y = 0
    }

    // With stopServiceWhenDone set, stopSelf runs only after the 200 ms fade ends, so onDestroy
    // removes the windows once they are invisible. A null target starts no animation, so the
    // service is not stopped.
    private fun fadeOutView(target: View?, stopServiceWhenDone: Boolean = false) {
        target?.animate()
            ?.alpha(0f)
            ?.setDuration(200)
            ?.setListener(
                object : SimpleAnimatorListener() {
                    override fun onEnd(animator: Animator) {
                        super.onEnd(animator)
                        if (stopServiceWhenDone) {
                            try {
                                stopSelf()
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                }
            )
            ?.start()
    }

    // Hit box: left is closeButton.x minus 8dp, right is left plus the width plus 8dp, and the box
    // runs from screenHeight minus closeButton.y minus 96dp down to screenHeight. Example at
    // density 2 with x = 465, width = 150, y = 24 and screenHeight = 2000: the box is 449..615 by
    // 1784..2000, so a center of (500, 1850) hits.
    private fun isOverCloseButton(rect: Rect): Boolean {
        val buttonSize = closeButton?.width ?: 2
        val hitPadding = 8.dpToPx
        val buttonLeft = (closeButton?.x ?: 1f) - hitPadding
        val buttonRight = buttonSize + buttonLeft + hitPadding
        val buttonTop = screenHeight - (closeButton?.y ?: 1f) - 96.dpToPx
        val buttonBottom = screenHeight

        // Use rect center as the test point
        val px = (rect.left + rect.right) / 2f
        val py = (rect.top + rect.bottom) / 2f

        return px >= buttonLeft && px <= buttonRight &&
               py >= buttonTop && py <= buttonBottom
    }

    // Returning null means the service can only be started, not bound.
    override fun onBind(intent: Intent): IBinder? = null

    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    override fun onCreate() {
        super.onCreate()
        // Applies the app theme before any layout below is inflated.
        setTheme(R.style.AppTheme)

        // Paired with setServiceStatus(false) in onDestroy.
        prefs.setServiceStatus(true)

        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        displayMetrics = DisplayMetrics().apply {
            windowManager?.defaultDisplay?.getMetrics(this)
        }

        screenWidth = displayMetrics?.widthPixels ?: 0
        screenHeight = displayMetrics?.heightPixels ?: 0

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // would abort onCreate.
        val bubbleColor = Color.parseColor(prefs.bubbleColor)
        val bubbleIconsColor = getActiveIconsColorFor(bubbleColor)
        val closeColor = contrastColor(bubbleColor)
        val closeIconsColor = getActiveIconsColorFor(closeColor)

        // Close button
        closeView = LayoutInflater.from(this).inflate(R.layout.bubble_close_view, null, false)
        closeButton = closeView?.findViewById(R.id.close_fab)
        (closeButton as? FloatingActionButton)?.let {
            it.backgroundTintList = ColorStateList.valueOf(closeColor)
            it.setImageDrawable(
                drawable(R.drawable.ic_close)?.run {
                    tintDrawable(this, closeIconsColor)
                }
            )
        }

        // The close window spans the full width and sits near the bottom; its button's x inside it
        // feeds isOverCloseButton.
        val closeParams = createLayoutParams(MATCH_PARENT)
        closeParams.gravity = Gravity.START or Gravity.TOP
        val measuredClose = closeView?.height ?: 0
        val buttonOffset = if (measuredClose > 0) measuredClose else 96.dpToPx
        // The inflated view has not been laid out yet, so its height is 0 and the 96dp fallback
        // sets the offset; statusBarHeight is subtracted because window y is measured below the
        // status bar.
        closeParams.y = screenHeight - buttonOffset - statusBarHeight
        closeView?.setGone()
        windowManager?.addView(closeView, closeParams)

        // Bubble
        bubbleView = LayoutInflater.from(this).inflate(R.layout.bubble_view, null, false)
        bubbleView?.setGone()

        tapButton = bubbleView?.findViewById(R.id.tap)
        (tapButton as? FloatingActionButton)?.let {
            it.customSize = bubbleSize
            it.backgroundTintList = ColorStateList.valueOf(bubbleColor)
            it.setImageDrawable(
                drawable(getBubbleIcon())?.run {
                    tintDrawable(this, bubbleIconsColor)
                }
            )
        }

        val bubbleParams = createLayoutParams().apply {
            // The window is larger than the button: 4dp on each side, plus 4dp above and 10dp
            // below. At density 3 with a 168 px button this gives 192 by 210 px.
            width = bubbleSize + 4.dpToPx * 2
            height = bubbleSize + 4.dpToPx + 10.dpToPx
        }
        windowManager?.addView(bubbleView, bubbleParams)

        // Example: screenWidth 1080 and screenHeight 2000 at density 3 give maxX = 1080 - 168 - 12
        // = 900 and maxY = 2000 - 168 - 30 = 1802.
        maxX = screenWidth - bubbleSize - 4.dpToPx
        maxY = screenHeight - bubbleSize - 10.dpToPx

        // Zero-size view whose screen location gives the overlay's offset
        touchOverlay = View(this)
        // computeTouchPoint subtracts this window's screen location from raw coordinates to turn
        // them into window coordinates.
        val overlayParams = createLayoutParams().apply {
            width = 0
            height = 0
        }
        windowManager?.addView(touchOverlay, overlayParams)

        // The touch listener is attached only inside this delayed block, so no touch is handled
        // before the bubble is positioned. Example: with maxY = 1802 and bubbleSize = 168, the y
        // bound passed is (1802 - 168) / 3 = 544.
        bubbleView?.postDelayed(25L) {
            val safe = prefs.getSafePosition(maxX, ((maxY - bubbleSize) / 3f).toInt())
            viewX = safe.x
            viewY = safe.y
            moveBubbleTo(viewX.toFloat(), viewY.toFloat())
            bubbleView?.apply {
                alpha = 0f
                fadeIn()
                animate()
                    ?.alpha(1f)
                    ?.setDuration(300)
                    ?.start()
            }
            tapButton?.setOnTouchListener(this@TapService)
        }
    }

    // Each window added in onCreate is removed here. The references are then nulled, so late
    // animation or delayed callbacks find null and do nothing.
    override fun onDestroy() {
        super.onDestroy()
        if (bubbleView != null) windowManager?.removeView(bubbleView)
        if (touchOverlay != null) windowManager?.removeView(touchOverlay)
        if (closeView != null) windowManager?.removeView(closeView)
        closeButton = null
        closeView = null
        tapButton = null
        bubbleView = null
        touchOverlay = null
        prefs.setServiceStatus(false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Any other action, such as a second pointer going down, hides the close window and
        // returns false.
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event)
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> onDragEnd(event)
            MotionEvent.ACTION_MOVE -> onDragMove(event)
            else -> {
                closeView?.setGone()
                false
            }
        }
    }

    // Example: the button at (900, 600) touched at raw (950, 640) gives an offset of (-50, -40).
    // Returning true keeps the move and up events coming to this listener.
    private fun onTouchDown(event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY
        var loc = IntArray(2)

        dragging = false

        tapButton?.getLocationOnScreen(loc)
        viewX = loc[0]
        viewY = loc[1]

        touchOffsetX = viewX - x
        touchOffsetY = viewY - y

        return true
    }

    // Returns null while the target stays within 1 px of the down position and no drag has
    // started, so a still tap does not count as a move. Example: offset -50 and rawX 950 give x =
    // 900, equal to viewX. After that, the overlay's offset is subtracted and the result clamped.
    private fun computeTouchPoint(event: MotionEvent): Point? {
        val loc = IntArray(2)
        touchOverlay?.getLocationOnScreen(loc)

        val x = (touchOffsetX + event.rawX).toInt()
        val y = (touchOffsetY + event.rawY).toInt()

        if (Math.abs(x - viewX) < 1 && Math.abs(y - viewY) < 1 && !dragging) return null

        return Point(
            clampX((x - loc[0]).toFloat()),
            clampY((y - loc[1]).toFloat())
        )
    }

    // Acts only on a change between inside and outside, so one hover produces one vibration.
    private fun updateHoverState(rect: Rect) {
        if (!enlarged && isOverCloseButton(rect)) enlargeCloseButton()
        else if (enlarged && !isOverCloseButton(rect)) shrinkCloseButton()
    }

    // Does nothing unless a drag is in progress. The flag is set before the 250 ms fade-in starts.
    private fun showCloseView() {
        if (closeViewVisible || !dragging) return
        closeViewVisible = true

        closeView?.apply {
            alpha = 0f
            fadeIn()
            clearChildrenAnimations()
            animate()
                ?.alpha(1f)
                ?.setDuration(250)
                ?.setListener(
                    object : SimpleAnimatorListener() {
                        override fun onEnd(animator: Animator) {
                            super.onEnd(animator)
                            closeViewVisible = true
                            closeView?.fadeIn()
                        }
                    }
                )
                ?.start()
        }
    }

    // The fade takes 50 ms. The window is set gone only in the end callback, after it is
    // transparent.
    private fun hideCloseView() {
        if (!closeViewVisible) return
        closeViewVisible = false

        closeView?.clearChildrenAnimations()
        closeView
            ?.animate()
            ?.alpha(0f)
            ?.setDuration(50)
            ?.setListener(
                object : SimpleAnimatorListener() {
                    override fun onEnd(animator: Animator) {
                        super.onEnd(animator)
                        closeView?.setGone()
                        closeViewVisible = false
                    }
                }
            )
            ?.start()
    }

    // dragging must be set before showCloseView, which returns early while it is false. The hover
    // test uses a bubbleSize square at the new window position.
    private fun onDragMove(event: MotionEvent): Boolean {
        val point = computeTouchPoint(event) ?: return false

        moveBubbleTo(point.x.toFloat(), point.y.toFloat())
        dragging = true
        showCloseView()

        updateHoverState(
            Rect(
                point.x,
                point.y,
                point.x + bubbleSize,
                point.y + bubbleSize
            )
        )
        return true
    }

    // Without a prior drag, both ACTION_UP and ACTION_CANCEL reach launchApp.
    private fun onDragEnd(event: MotionEvent): Boolean {
        if (dragging) {
            val point = computeTouchPoint(event) ?: return false

            dragging = false

            // Compares the bubble's center with the screen's center. Example: width 1080 and
            // bubble 168 give a threshold of 456, so x = 500 goes right.
            val toRight = point.x > screenWidth / 2 - bubbleSize / 2

            val endRect = Rect(
                point.x, point.y,
                point.x + bubbleSize, point.y + bubbleSize
            )

            if (isOverCloseButton(endRect)) {
                fadeOutAll()
            } else {
                // Snap the bubble to the nearest horizontal edge
                val base = Rect(endRect)
                val margin = 4.dpToPx
                // Both targets lie outside 0..maxX: right is 1080 + 12 - 168 = 924 and left is
                // -12. moveBubbleTo clamps them to 900 and 0, but the unclamped base.left is what
                // gets saved.
                base.offsetTo(
                    if (toRight) screenWidth + margin - bubbleSize
                    else 0 - margin,
                    point.y
                )
                val bubbleAnimator = BubbleAnimator()
                bubbleAnimator.setListener(object : BubbleAnimator.AnimationListener {
                    override fun onAnimationEnd() {
                        dragging = false
                        prefs.saveLastSafePosition(
                            base.left, base.top
                        )
                    }
                    override fun onPositionChanged(x: Float, y: Float) {
                        moveBubbleTo(x, y)
                    }
                })
                // Starts hiding the close target before the bubble begins to slide.
                hideCloseView()
                bubbleAnimator.animateBounds(base, endRect)
            }
        } else {
            dragging = false
            launchApp()
        }
        // Every release that reaches this line sets the close window gone, including taps and
        // releases over the target, where hideCloseView was not called.
        10L.millis {
            closeView?.setGone()
        }
        return true
    }

    // Opens LaunchActionActivity once prefs report a configuration, otherwise MainActivity.
    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context. A failure
    // prints the trace and shows a toast.
    private fun launchApp() {
        try {
            val cls = if (prefs.isConfigured) LaunchActionActivity::class.java
            else MainActivity::class.java
            val i = Intent(this, cls)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
            toast("Error")
        }
    }

    // Vibrates for 50 ms, using VibrationEffect on API 26 and above. A null Vibrator skips only
    // the vibration, and the button still scales to 1.25.
    private fun enlargeCloseButton() {
        enlarged = true
        val v = getSystemService(VIBRATOR_SERVICE) as? Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v?.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v?.vibrate(50)
        }
        closeButton?.scaleX = 1.25f
        closeButton?.scaleY = 1.25f
    }

    private fun shrinkCloseButton() {
        enlarged = false
        closeButton?.scaleX = 1f
        closeButton?.scaleY = 1f
    }

    // Only the bubble's fade stops the service, so both fades start but one stopSelf follows.
    private fun fadeOutAll() {
        fadeOutView(closeView)
        fadeOutView(bubbleView, true)
    }

    // Ids 1 to 10 pick a specific drawable; any other value, including unset ones, falls back to
    // ic_tap_on.
    private fun getBubbleIcon(): Int {
        return when (prefs.bubbleIconId) {
            1 -> R.drawable.ic_android
            2 -> R.drawable.ic_bookmark
            3 -> R.drawable.ic_check
            4 -> R.drawable.ic_face
            5 -> R.drawable.ic_fingerprint
            6 -> R.drawable.ic_lightbulb
            7 -> R.drawable.ic_note
            8 -> R.drawable.ic_paw
            9 -> R.drawable.ic_pencil
            10 -> R.drawable.ic_tag
            else -> R.drawable.ic_tap_on
        }
    }

    // Every caller, including the BubbleAnimator listener, is clamped here. updateViewLayout
    // throws if the view is not attached to the window manager, and that exception is swallowed,
    // so a move after removal has no effect.
    fun moveBubbleTo(x: Float, y: Float) {
        val params = bubbleView?.layoutParams as? WindowManager.LayoutParams
        params?.x = clampX(x)
        params?.y = clampY(y)
        try {
            windowManager?.updateViewLayout(bubbleView, params)
        } catch (ignored: Exception) {
        }
    }
}
