/*
 * A category header preference that, each time its view is bound, paints the row with a fixed ARGB
 * colour and styles the text.
 */
package com.dalvevio.weswitch.network;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class mypreference extends PreferenceCategory {

    public mypreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackgroundColor(Color.parseColor("#cccccccc"));
        // Text styling applies only when the bound root view is itself a TextView; other layouts
        // get only the background.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(20);
            tv.setTextColor(Color.BLACK);
        }
    }

}
