/*
 * Copies each animation frame's value into a ShimmerDrawable's progress, then invalidates both the
 * drawable and its host view so they redraw.
 */
package app.ui2

import android.animation.ValueAnimator
import android.view.View

class ProgressAnimatorListener(
    private val view: View,
    private val target: ShimmerDrawable,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val progress = animator.animatedValue as Float
        target.progress = progress
        target.invalidateSelf()
        view.invalidate()
    }
}
