package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat (not served), as GraphView calls it.
 */
public final class ViewCompat {
    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
