/*
 * Lets the user pick English or Myanmar with two buttons, reports the choice to a LanguageListener
 * and saves it under the "language_id" preference. The dialog does not dismiss itself on
 * selection. show() sets only the width, from a dimension resource.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.PrefsUtils;

public class LanguageDialog extends Dialog {
    public LanguageDialog(@NonNull Context context) {
        super(context);
    }

    private LanguageListener listener;

    public void setListener(LanguageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_lang_layout);
        this.findViewById(R.id.english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap neither reports nor saves anything. The listener
                // is told before the preference is written, so code in onLanguageSelected that
                // reads "language_id" still sees the previous value.
                if (listener!= null){
                    listener.onLanguageSelected("en");
                    PrefsUtils.saveString(getContext(),"language_id","en");
                }
            }
        });

        this.findViewById(R.id.myanmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!= null){
                    // The Myanmar choice is stored as "my_MM", the same string passed to the
                    // listener.
                    listener.onLanguageSelected("my_MM");
                    PrefsUtils.saveString(getContext(),"language_id","my_MM");
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        this.dismiss();
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(this.getWindow().getAttributes());
        // Only the width is overridden; the height stays as the copied attributes hold it.
        param.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width_language);

        this.getWindow().setAttributes(param);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Receives "en" or "my_MM", the only two values this dialog sends.
     */
    public static interface LanguageListener{
        void onLanguageSelected(String languageId);
    }
}
