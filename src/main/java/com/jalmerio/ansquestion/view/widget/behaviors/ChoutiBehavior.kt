/*
 * Lets the AppBarLayout be stretched past its laid-out bottom by over-pulling a nested scroll, and
 * springs it back when the scroll stops. onLayoutChild finds the view tagged overScroll once and
 * records the base sizes. After that, onNestedPreScroll feeds drags into applyPull, which moves
 * the bar's bottom and the tagged view's top margin together, and onStopNestedScroll hands off to
 * animateReset. The resetting flag blocks new pulls while the bar springs back, and nestedActive
 * chooses between a 500 ms animation and an instant snap. A config flag can also trigger one
 * automatic full stretch that resets after two seconds.
 */
package com.jalmerio.ansquestion.view.widget.behaviors

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.qrcode.ConfigHelper

/**
 * AppBarLayout 下拉拉伸、松手回弹的 Behavior
 */
class ChoutiBehavior : AppBarLayout.Behavior {
    /**
     * The view tagged overScroll, looked up in onLayoutChild; while it is null, no pull is
     * intercepted.
     */
    private var targetView: View? = null
    /**
     * The bar's height at lookup, used as its unstretched bottom.
     */
    private var initialBottom = 0
    /**
     * The tagged view's height at lookup, subtracted from the bottom to get its top margin.
     */
    private var targetHeight = 0
    /**
     * Accumulated pull in px, clamped to 0..maxPullDistance.
     */
    private var pullDistance = 0f
    /**
     * 1 at rest, rising to 2 at full pull.
     */
    private var scaleFactor = 0f
    /**
     * The last stretched bottom; the reset animation interpolates away from it.
     */
    private var bottomOffset = 0
    /**
     * Set whenever a nested scroll starts; a fast fling clears it, so the next reset snaps instead
     * of animating.
     */
    private var nestedActive = false
    private var resetting = false // 状态标志：是否正在重置
    private val dampingFactor = 0.3f


    constructor() : super()

    /**
     * Property initializers run before a secondary constructor body, so the null initializer of
     * context below does not overwrite this assignment.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
    }


    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return handleNestedPreFling(
            coordinatorLayout,
            child,
            target,
            velocityX,
            velocityY
        )
    }

    override fun onLayoutChild(
        parent: CoordinatorLayout,
        abl: AppBarLayout,
        layoutDirection: Int
    ): Boolean {
        // super runs first so the bar's height is final before startHomePull reads it.
        val result = super.onLayoutChild(parent, abl, layoutDirection)
        // The lookup repeats on each layout until a tagged view exists; after that, startHomePull
        // runs once.
        if (targetView == null) {
            targetView = parent.findViewWithTag(overScrollTag)
            if (targetView != null) {
                startHomePull(abl)
            }
        }
        return result
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Marks the gesture as nested so that a later reset animates.
        nestedActive = true
        return super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type)
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        // Intercepts only when no reset is running and the tagged view exists. A negative dy with
        // the bar at or past its rest bottom stretches it, and a positive dy while it is still
        // stretched shrinks it back; otherwise the base behavior handles the scroll.
        if (!resetting && (targetView != null) && ((dy < 0 && child.bottom >= initialBottom)
                    || (dy > 0 && child.bottom > initialBottom))
        ) {
            applyPull(child, target, dy)
            // Returning here skips AppBarLayout.Behavior's own handling of this dy.
            return
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    fun handleNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Only a fling with velocityY above 100 clears nestedActive; slower or negative flings
        // leave it set.
        if (velocityY > 100) {
            nestedActive = false
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        abl: AppBarLayout,
        target: View,
        type: Int
    ) {
        // The reset runs before super on every stop, and it does nothing if there is no pull or a
        // reset is already running.
        animateReset(abl)

        super.onStopNestedScroll(coordinatorLayout, abl, target, type)
    }

    private fun startHomePull(appBarLayout: AppBarLayout) {
        // 不裁剪子view，记录appBarLayout的初始高度
        appBarLayout.clipChildren = false
        // The height serves as the rest bottom, matching how onNestedPreScroll compares
        // child.bottom.
        initialBottom = appBarLayout.height
        if (targetView != null) {
            targetHeight = targetView!!.height
        }
        // These overwrite the companion values, so every instance shares the latest density-based
        // result; at density 3 they become 93 px and 300 px.
        pullOffsetPx = dpToPx(context!!, 31f)
        maxPullDistance = dpToPx(context!!, 100f).toFloat()
        if (ConfigHelper.getInstance().getBoolean("is_start_home_pull", false)) {
            if (appBarLayout == null && targetView == null) {
                return
            }
            pullDistance = maxPullDistance
            // A full pull gives 1 + max/max = 2. Example: initialBottom 600, targetHeight 400 and
            // pullOffsetPx 93 give bottomOffset = 600 + 307 = 907.
            scaleFactor = Math.max(1f, pullDistance / maxPullDistance + 1f)
            bottomOffset =
                initialBottom + ((targetHeight - pullOffsetPx) * (scaleFactor - 1)).toInt()
            appBarLayout.bottom = bottomOffset
            if ((targetView != null
                        && (targetView!!.layoutParams is RelativeLayout.LayoutParams))
            ) {
                setViewMargins(targetView!!, 0, bottomOffset - targetHeight)
            }
            // Set so that the delayed reset animates rather than snaps.
            nestedActive = true
            // Handler() binds to the looper of the thread running layout, and the reset fires
            // after 2 s.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    animateReset(appBarLayout)
                }
            }, 2000L)
            // Clearing the flag makes the automatic stretch run once, until the flag is set to
            // true again.
            ConfigHelper.getInstance().putBoolean("is_start_home_pull", false)
        }
    }

    private fun applyPull(
        layout: AppBarLayout,
        view: View,
        dy: Int
    ) {
        // 计算新的拉伸距离
        pullDistance += -dy.toFloat()
        // 限制拉伸距离在 0 和最大值之间
        pullDistance = pullDistance.coerceIn(0f, maxPullDistance)
        // 计算缩放因子
        scaleFactor = (1f + pullDistance / maxPullDistance).coerceAtLeast(1f)
        // Example with initialBottom 600, targetHeight 400, pullOffsetPx 93 and maxPullDistance
        // 300: a dy of -150 gives pull 150, scale 1.5, bottom 600 + 153.5 truncated to 753, and a
        // top margin of 353.
        bottomOffset = initialBottom + ((targetHeight - pullOffsetPx) * (scaleFactor - 1)).toInt()
        layout.bottom = bottomOffset
        // Holds the scrolling target at its top while the bar stretches.
        view.scrollY = 0
        // Applied only when the tagged view sits in a RelativeLayout, because setViewMargins casts
        // to those LayoutParams.
        if ((targetView != null
                    && (targetView!!.layoutParams is RelativeLayout.LayoutParams))
        ) {
            setViewMargins(targetView!!, 0, bottomOffset - targetHeight)
        }
    }

    /**
     * Reassigning layoutParams makes the new margins take effect on relayout; the right and bottom
     * margins are left as they were.
     */
    private fun setViewMargins(view: View, leftMargin: Int, topMargin: Int) {
        val params = view.layoutParams as RelativeLayout.LayoutParams
        params.leftMargin = leftMargin
        params.topMargin = topMargin
        view.layoutParams = params
    }

    private fun animateReset(appBarLayout: AppBarLayout) {
        // 如果已经处于重置状态，则不执行动画
        if (resetting) return

        // There is nothing to undo at zero pull. pullDistance is zeroed right away so the next
        // pull starts fresh, while bottomOffset keeps the start point for the animation.
        if (pullDistance > 0) {
            resetting = true // 标记开始重置
            pullDistance = 0f
            if (nestedActive) {
                // The animated values run from scaleFactor to 1, but only animatedFraction is
                // used, moving the bottom from bottomOffset to initialBottom. Example: at fraction
                // 0.5, 753 and 600 give 676, with a top margin of 276.
                val animator: ValueAnimator =
                    ValueAnimator.ofFloat(scaleFactor, 1f).setDuration(500)
                animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        val y =
                            (bottomOffset - (bottomOffset - initialBottom) * animator.animatedFraction).toInt()
                        appBarLayout.bottom = y

                        var topMargin =
                            (bottomOffset - (bottomOffset - initialBottom) * animator.animatedFraction - targetHeight).toInt()
                        if ((targetView != null
                                    && (targetView!!.layoutParams is RelativeLayout.LayoutParams))
                        ) {
                            setViewMargins(targetView!!, 0, topMargin)
                        }
                    }
                })
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        resetting = false // 标记重置结束
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
                animator.start()
            } else {
                // Snap path after a fast fling: restores the bar and the margin at once and clears
                // the flag without waiting.
                appBarLayout.bottom = initialBottom
                if (targetView?.layoutParams is RelativeLayout.LayoutParams) {
                    setViewMargins(targetView!!, 0, initialBottom - targetHeight)
                }
                resetting = false // 标记重置结束
            }
        }
    }

    /**
     * The result is truncated toward zero; for example, 31 dp at density 2.75 is 85.25, which
     * gives 85.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val r = context.resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            r.displayMetrics
        ).toInt()
    }

    /**
     * Set only by the two-argument constructor; the !! in startHomePull needs it once a tagged
     * view is found.
     */
    private var context: Context? = null

    companion object {
        /**
         * Matched by findViewWithTag, so the tagged view's tag must equal this string.
         */
        private var overScrollTag = "overScroll"
        /**
         * These defaults hold until startHomePull replaces them with 100 dp and 31 dp in px;
         * companion state is shared by all instances.
         */
        private var maxPullDistance = 500f
        private var pullOffsetPx = 30
    }
}
