/*
 * A RelativeLayout with only the constructor used when inflating from layout XML.
 */
package com.telnonor.drugcontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 登录页根布局
 */
public class InputMethodLayout extends RelativeLayout {
    public InputMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
