package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Setup applied to a screen's view tree.
 */
public class ViewUtils {

    /**
     * Sets whether touches may be split between sibling views for root and every ViewGroup under
     * it; false keeps two views from taking taps at the same moment. A null root does nothing.
     */
    public static void setupViews(ViewGroup root, boolean splitMotionEvents) {
        if (root == null) {
            return;
        }
        root.setMotionEventSplittingEnabled(splitMotionEvents);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setupViews((ViewGroup) child, splitMotionEvents);
            }
        }
    }
}
