/*
 * Lays out its children in code once in the constructor: a horizontal row above a divider, stacked
 * vertically. Later setters only change the content or visibility of those fixed children.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One menu row built in code: icon, title, an optional help mark (a HelpView, hidden by default)
 * and a divider line under it (shown by default). type is a key the owner chooses.
 */
public class MenuItemView extends LinearLayout {
    private ImageView iconView;
    private MMTextView titleView;
    private HelpView helpView;
    private View lineView;
    /**
     * Starts at 0 until setType is called.
     */
    private int type;

    public MenuItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Sizes are given in dp and scaled here: at density 3.0 the 16 dp side padding is 48 px
        // and each icon is 72 px.
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        iconView = new ImageView(context);
        row.addView(iconView, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
        titleView = new MMTextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        // Width 0 with weight 1 gives the title all space the icon and help mark leave, which
        // keeps the help mark at the right end.
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        helpView = new HelpView(context);
        helpView.setImageResource(android.R.drawable.ic_menu_help);
        // GONE rather than INVISIBLE, so a hidden help mark takes no space and the title reaches
        // the edge.
        helpView.setVisibility(GONE);
        row.addView(helpView, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lineView = new View(context);
        lineView.setBackgroundColor(0x33FFFFFF);
        // At least 1 px: at density 0.75 the cast gives 0, so the line would vanish without the
        // max.
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));
    }

    /**
     * A tap on the row (outside the help mark) calls the listener with this view.
     */
    public void setOnClickListener(final ItemClickListener listener) {
        // Wraps the listener so it receives this MenuItemView, whose type tells the owner which
        // row was tapped.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(MenuItemView.this);
            }
        });
    }

    public void setMenuTitle(String title) {
        titleView.setText(title);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHelpVisible(boolean visible) {
        helpView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShowLine(boolean show) {
        lineView.setVisibility(show ? VISIBLE : GONE);
    }

    public interface ItemClickListener {
        void onItemClick(MenuItemView item);
    }
}
