/*
 * Font and text markup helpers. applyFont takes the first child of an activity's content frame and
 * walks it with applyFontToView, giving each TextView a typeface loaded from an asset path while
 * keeping that view's style. setDefaultFont loads a typeface the same way and writes it through
 * reflection into a static Typeface field named by a decoded string. wrapText and highlightKeyword
 * surround text with decoded prefix and suffix strings.
 */
package com.lanlatec.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanlatec.ttmj.StringDecoder;

import java.lang.reflect.Field;

/**
 * 字重工具类方法
 */
public class FontUtils {

    public static String wrapText(String text) {
        return StringDecoder.decode(new byte[]{}, new byte[]{}) + text
                + StringDecoder.decode(new byte[]{}, new byte[]{});
    }

    public static Typeface loadTypeface(Context context, String fontPath) {
        // A new Typeface is created from the assets on every call, including once for each
        // TextView during applyFontToView.
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    public static View getRootView(Activity activity) {
        // Returns the first child of the android.R.id.content frame, which is the layout set as
        // content. It is null when the frame has no children.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String highlightKeyword(String sourceString, String matchKeyword) {
        // A null or whitespace-only source returns an empty string rather than null.
        if (sourceString == null || "".equals(sourceString.trim())) {
            return "";
        }
        String tmpString;
        if (matchKeyword == null || "".equals(matchKeyword.trim())) {
            tmpString = sourceString;
        } else {
            // String.replace swaps every literal occurrence, with no regex involved. The keyword
            // is matched untrimmed even though the blank test trims it, so " a" matches only
            // together with its leading space.
            tmpString = sourceString.replace(matchKeyword,
                    StringDecoder.decode(new byte[]{}, new byte[]{}) + matchKeyword
                    + StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        return tmpString;
    }
    public static void applyFont(@NonNull Activity activity, String path) {
        applyFontToView(getRootView(activity), path);
    }
    public static void applyFontToView(@NonNull View view, String path) {
        // A null view or an empty path leaves everything unchanged.
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The current style is passed back, so a bold TextView stays bold after the swap.
            // NORMAL is used when the view has no typeface.
            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
            textView.setTypeface(loadTypeface(view.getContext(), path), style);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) view);
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyFontToView(viewGroup.getChildAt(i), path);
            }
        }
    }

    public static void setDefaultFont(@NonNull Context context,
                                      @NonNull String regular) {
        setStaticField(StringDecoder.decode(new byte[]{}, new byte[]{}), loadTypeface(context, regular));
    }

    private static void setStaticField(String field, Object val) {
        try {
            // getDeclaredField finds only fields declared on Typeface itself, and setAccessible
            // lets a private field be written. The null receiver works because the field is
            // static. Either exception is printed and the call has no effect.
            Field myField = Typeface.class.getDeclaredField(field);
            myField.setAccessible(true);
            myField.set(null, val);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
