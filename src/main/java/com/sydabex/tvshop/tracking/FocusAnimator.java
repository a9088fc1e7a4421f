/*
 * Scales views up on focus and back to normal size through ViewPropertyAnimator; each method
 * ignores a null view.
 */
package com.sydabex.tvshop.tracking;

import android.view.View;

public class FocusAnimator {

    public static void zoomIn(View view) {
        if (view != null) {
            view.animate().scaleX(1.05F).scaleY(1.05F).start();
        }
    }




    public static void zoomInSmall(View view) {
        if (view != null) {
            view.animate().scaleX(1.05F).scaleY(1.05F).start();
        }
    }

    /**
     * Grows the view by 12%, against 5% for zoomIn and zoomInSmall, which are identical.
     */
    public static void zoomInLarge(View view) {
        if (view != null) {
            view.animate().scaleX(1.12F).scaleY(1.12F).start();
        }
    }

    public static void zoomOut(View view) {
        if (view != null) {
            view.animate().scaleX(1.0F).scaleY(1.0F).start();
        }
    }

}
