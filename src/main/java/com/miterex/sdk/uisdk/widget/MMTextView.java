/*
 * Text view that uses the typeface from DialogUtils, in bold when the mmBold attribute is true.
 * Its text setters ignore null or empty input, so the text already shown stays.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.DialogUtils;
import com.miterex.sdk.utils.MiscUtils;

public class MMTextView extends TextView {
	public MMTextView(Context context) {
		super(context);
		applyAttributes(context, null);
		setTypeface(DialogUtils.getZawgyiTypeface(getContext()));
	}

	public MMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		boolean bold = false;
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MMTextView);
			bold = typedArray.getBoolean(R.styleable.MMTextView_mmBold, false);
			typedArray.recycle();
		}

		Typeface tf = DialogUtils.getZawgyiTypeface(getContext());
		// The plain typeface is set first; the bold case then replaces it with the bold style of
		// the same face.
		setTypeface(tf);
		if(bold){
			setTypeface(tf, Typeface.BOLD);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setMyanmarText(String text) {
		// Null or empty text leaves the current text in place rather than clearing it.
		if (!MiscUtils.isNullOrEmpty(text)) {
			setText(text);
		}
	}

	public void setMyanmarTextAsHtmlContent(String content) {
		if (!MiscUtils.isNullOrEmpty(content)) {
			// The content is parsed as HTML, so its markup is rendered as styled text rather than
			// shown literally.
			setText(Html.fromHtml(content));
		}
	}
}
