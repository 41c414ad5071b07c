/*
 * Image view that opens a HelpDialog when tapped, choosing the help from its own id or tag. Any
 * exception while building or showing the dialog is caught and logged.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.Logger;
import com.miterex.sdk.uisdk.dialog.HelpDialog;

public class HelpView extends ImageView implements View.OnClickListener {
    public HelpView(Context context) {
        super(context);
        init();
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            Object helpItemName = null;
            int type = Integer.MIN_VALUE;
            // Views with either account-help id pass the fixed type 15 and no item name; every
            // other view passes Integer.MIN_VALUE with its tag as the item name.
            if (view.getId() == R.id.help_active_account || view.getId() == R.id.help_your_id) {
                type = 15;
            } else {
                helpItemName = view.getTag();
            }
            HelpDialog helpDialog = new HelpDialog(getContext(), type, helpItemName);
            helpDialog.show();
        } catch (Exception ex) {
            Logger.error(this, ex.getMessage());
        }
    }
}
