/*
 * Judges whether a view is mostly visible or mostly covered, using half of its measured area as
 * the threshold.
 */
package com.renvozo.openad.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class VisibilityCheckUtil {

    // 判定是否大部分可见的大部分阈值
    private static final float MOST_VISIBLE_BOUNDARY = 0.5f;

    // 获取子view在父容器中的位置
    private static int indexOfViewInParent(View view, ViewGroup parent) {
        // Returns the child count when view is not a child of parent, which leaves the caller's
        // sibling loop empty.
        int index;
        for (index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == view)
                break;
        }
        return index;
    }

    public static boolean isViewMostCovered(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return true;
        }
        final float most = view.getMeasuredWidth() * view.getMeasuredHeight() * MOST_VISIBLE_BOUNDARY;

        Rect rect = new Rect();
        if (view.getGlobalVisibleRect(rect)) {
            // covered starts as the area clipped off screen or by ancestors. At each ancestor
            // level, every later sibling, which draws over the view in default order, is then
            // tested alone: intersect() shrinks rect1 to the overlap, and the overlap plus covered
            // must exceed half. E.g. a 100x100 view with a 100x80 visible rect has covered 2000
            // against 5000; a sibling overlapping 100x40 adds 4000, and 6000 > 5000 returns true.
            float covered = view.getMeasuredWidth() * view.getMeasuredHeight()
                    - rect.width() * rect.height();

            View currentView = view;
            while (currentView.getParent() instanceof ViewGroup) {
                ViewGroup currentParent = (ViewGroup) currentView.getParent();
                if (currentParent.getVisibility() != View.VISIBLE) {
                    return true;
                }

                int start = indexOfViewInParent(currentView, currentParent);
                for (int i = start + 1; i < currentParent.getChildCount(); i++) {
                    View child = currentParent.getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        Rect rect1 = new Rect();
                        child.getGlobalVisibleRect(rect1);
                        if (rect1.intersect(rect) && rect1.width() * rect1.height() + covered > most) {
                            return true;
                        }
                    }
                }
                currentView = currentParent;
            }

        }
        return false;
    }

    public static boolean isViewMostVisible(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        if (view.getGlobalVisibleRect(rect)) {
            float totalArea = view.getMeasuredWidth() * view.getMeasuredHeight();
            float visibleArea = rect.width() * rect.height();
            // E.g. a 100x100 view with a 100x60 visible rect has 6000 > 5000 and counts as mostly
            // visible; exactly half does not count.
            if (visibleArea > totalArea * MOST_VISIBLE_BOUNDARY) {
                return true;
            }
        }
        return false;
    }
}
