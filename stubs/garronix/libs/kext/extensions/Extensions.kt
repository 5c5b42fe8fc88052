// Stand-in for the maker's Kotlin extensions library (garronix.libs.kext): the listener, view,
// context and colour helpers that the app calls.
package garronix.libs.kext.extensions

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

open class SimpleAnimatorListener : Animator.AnimatorListener {
    open fun onEnd(animator: Animator) {}

    override fun onAnimationEnd(animation: Animator) = onEnd(animation)
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}

fun View.clearChildrenAnimations() {
    val group = this as? ViewGroup ?: return
    for (i in 0 until group.childCount) {
        group.getChildAt(i).run {
            animate().cancel()
            clearAnimation()
            clearChildrenAnimations()
        }
    }
}

fun Context.drawable(id: Int): Drawable? = ContextCompat.getDrawable(this, id)

// Black or white, whichever reads better on the (opaque) background colour.
fun getActiveIconsColorFor(color: Int): Int {
    val background = ColorUtils.setAlphaComponent(color, 255)
    return if (ColorUtils.calculateContrast(Color.BLACK, background) >= ColorUtils.calculateContrast(Color.WHITE, background))
        Color.BLACK else Color.WHITE
}

fun View.postDelayed(delayMs: Long, block: () -> Unit) {
    postDelayed(Runnable { block() }, delayMs)
}
