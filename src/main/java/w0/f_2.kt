/*
 * Resizes the activity's content root on each global layout pass so that it follows the visible
 * window frame.
 */
package w0

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup

object f_2 {
    /**
     * Keeps the focused input of a full-screen layout above the soft keyboard: while the keyboard
     * covers more than a quarter of the screen, the content ends where the visible frame ends.
     */
    fun a(activity: Activity) {
        val child = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        var usableBefore = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            child.getWindowVisibleDisplayFrame(frame)
            val usable = frame.bottom
            // Skipping unchanged frames stops the requestLayout below from setting off endless
            // layout passes.
            if (usable != usableBefore) {
                val full = child.rootView.height
                // For a 2000 px root with a visible bottom of 1200, 800 exceeds 500, so the height
                // becomes 1200; at 1950, 50 does not exceed 500, so MATCH_PARENT returns.
                child.layoutParams.height = if (full - usable > full / 4) usable else ViewGroup.LayoutParams.MATCH_PARENT
                child.requestLayout()
                usableBefore = usable
            }
        }
    }
}
