/*
 * TextView that applies a font from the app's assets in each of its constructors, so XML-inflated
 * and code-created instances look alike. It also offers a static helper that reads a color
 * resource on both old and new API levels.
 */
package com.syradex.travoved.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context) {
        super(context);
        setCustomFont(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context);
    }

    /**
     * createFromAsset throws if the asset is missing; the error is caught, so the view keeps its
     * default typeface.
     */
    private void setCustomFont(Context context) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "Appetite.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * API 23 and later use ContextCompat; older versions fall back to Resources.getColor(int).
     */
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

}
