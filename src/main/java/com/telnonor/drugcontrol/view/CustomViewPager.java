/*
 * A ViewPager with only the constructor used when inflating from layout XML.
 */
package com.telnonor.drugcontrol.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页标签ViewPager
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
