/*
 * Reads four optional drawables from the view's own XML attributes and places them around the text
 * when the view is inflated.
 */
package com.app.autocallrecorder.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.autocallrecorder.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCompoundDrawables(context, attrs);
    }

    /**
     * Runs once, from the constructor. When no attributes are passed, the base TextView's own
     * drawable settings are left as they are.
     */
    void applyCompoundDrawables(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray textViewLayout = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);

            Drawable drawableStart = textViewLayout
                    .getDrawable(R.styleable.CustomTextView_drawableStart);
            Drawable drawableEnd = textViewLayout
                    .getDrawable(R.styleable.CustomTextView_drawableEnd);
            Drawable drawableTop = textViewLayout
                    .getDrawable(R.styleable.CustomTextView_drawableTop);
            Drawable drawableBottom = textViewLayout
                    .getDrawable(R.styleable.CustomTextView_drawableBottom);

            // The relative setter maps start and end to left or right by layout direction. An
            // attribute that is not set comes back as null, which leaves that side empty.
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart,
                    drawableTop, drawableEnd, drawableBottom);

            // The TypedArray must be handed back once its values are read.
            textViewLayout.recycle();

        }
    }
}
