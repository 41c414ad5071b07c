/*
 * Linear layout that inflates one item row as its only child and exposes a setter for that row's
 * title. setTitle ignores null or empty titles and does nothing if the row has no view with that
 * id.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.MiscUtils;

public class MenuItemParentView extends LinearLayout {


    private TextView titleView;

    public MenuItemParentView(Context context) {
        super(context);
        init();
    }

    public MenuItemParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Inflated without attaching and then added, so the row keeps the layout params from its
        // own layout file.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.information_parent_item, this, false);
        titleView = view.findViewById(R.id.menuTitle);
        addView(view);
    }

    public void setTitle(String title){
        if(!MiscUtils.isNullOrEmpty(title)&&titleView!=null)
            titleView.setText(title);
    }

}
