/*
 * Text view drawn on a rounded-rectangle GradientDrawable created in the constructor, with 5dp
 * corners and 8dp left and right padding converted to pixels by ScreenUtils.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldenix.sdk.utils.util.ScreenUtils;

/**
 *  圆角textView
 */
public class RoundTextView extends TextView {
    /**
     * Color.parseColor reads an eight-digit value as alpha, red, green, blue.
     */
    private final String rtvBgColor = "#0053C3FC";
    public RoundTextView(Context context) {
        this(context,null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 初始化一个GradientDrawable对象
        GradientDrawable gradientDrawable = new GradientDrawable();

        // 设置颜色
        gradientDrawable.setColor(Color.parseColor(rtvBgColor));
        // 设置角度--dp
        gradientDrawable.setCornerRadius(ScreenUtils.dip2px(context,5.0f));

        int padding = ScreenUtils.dip2px(context,8.0f);

        // Because this runs after super, it replaces any padding from XML and sets the vertical
        // padding to 0.
        setPadding(padding,0,padding,0);

        // 将gradientDrawable设置到当前的Drawable对象中
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            setBackground(gradientDrawable);
        }else {
            setBackgroundDrawable(gradientDrawable);
        }
    }

    @Override
    public void setBackgroundColor(int color){
        // Recolours the rounded drawable rather than swapping in a plain colour, so the corners
        // stay; the cast throws ClassCastException if the background was replaced by another
        // drawable type.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        drawable.setColor(color);
    }

}
