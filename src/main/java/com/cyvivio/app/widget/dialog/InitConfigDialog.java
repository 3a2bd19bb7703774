/*
 * Setup dialog with radio groups for language, up/down color and theme. onCreate sets the layout
 * and sizes the window to 80% of the screen width. It then finds the views and attaches the start
 * handler, in that order, because the handler uses the groups that were found. On start, the
 * checked buttons are mapped to a language code and a theme code, which ThemeUtil stores and
 * applies before the caller's listener runs. Touching outside the dialog does not close it.
 */
package com.cyvivio.app.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.util.ThemeUtil;
import app.util.UiUtil;

import dz.astock.shiji.R;

public class InitConfigDialog extends AlertDialog {

    private View startButton;

    private RadioGroup languageGroup;
    private RadioGroup colorGroup;
    private RadioGroup themeGroup;

    private View.OnClickListener clickListener;

    public InitConfigDialog(Context context) {
        super(context);
    }

    private void bindViews(){

        startButton = findViewById(R.id.btn_start);
        languageGroup = findViewById(R.id.rg_language);
        colorGroup = findViewById(R.id.rg_color);
        themeGroup = findViewById(R.id.rg_theme);

        RadioButton rb_up_red = findViewById(R.id.rb_up_red);
        RadioButton rb_up_green = findViewById(R.id.rb_up_green);
        UiUtil.applyUpDownColors(rb_up_red, rb_up_green);
    }

    private void bindListeners(){

        startButton.setOnClickListener(v -> {
            // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to
            // the default branches below.
            int checkedLanguageId = languageGroup.getCheckedRadioButtonId();
            int checkedColorId = colorGroup.getCheckedRadioButtonId();
            int checkedThemeId = themeGroup.getCheckedRadioButtonId();
            // Any language choice other than rb_simple, including no choice, maps to 6.
            int languageConfig = (checkedLanguageId == R.id.rb_simple) ? 5 : 6;
            int themeConfig;
            // The theme code depends on color and theme together. Red-up gives white 3, black 1
            // and rose 5; any other color choice gives 4, 2 and 6. With no theme checked, white's
            // code is used, so red-up with nothing checked yields 3.
            if(checkedColorId == R.id.rb_up_red){
                //red
                if(checkedThemeId == R.id.rb_white){
                    //白色
                    themeConfig = 3;
                }else if(checkedThemeId == R.id.rb_black){
                    //黑色
                    themeConfig = 1;
                }else if(checkedThemeId == R.id.rb_rose){
                    themeConfig = 5;
                }else{
                    themeConfig = 3;
                }
            }else{
                //green
                if(checkedThemeId == R.id.rb_white){
                    //白色
                    themeConfig = 4;
                }else if(checkedThemeId == R.id.rb_black){
                    //黑色
                    themeConfig = 2;
                }else if(checkedThemeId == R.id.rb_rose){
                    themeConfig = 6;
                }else{
                    themeConfig = 4;
                }
            }

            // Both codes are saved before they are applied, and the caller's listener runs only
            // after the theme and locale are applied.
            ThemeUtil.setLanguageConfig(getContext(), languageConfig);
            ThemeUtil.setThemeConfig(getContext(), themeConfig);
            ThemeUtil.applyThemeWithoutFullScreen(getContext(), themeConfig);
            ThemeUtil.applyLocale(getContext(), languageConfig);

            if(clickListener != null){
                clickListener.onClick(v);
            }
        });
    }



    private void applyDialogWidth(){

        Window window = getWindow();
        if (window != null) {

            WindowManager windowManager = window.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);

            WindowManager.LayoutParams params = window.getAttributes();
            // A screen 1080 px wide gives a dialog 864 px wide.
            params.width = (int) (metrics.widthPixels * 0.8);
            getWindow().setAttributes(params);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_init_config);
        setCanceledOnTouchOutside(false);

        applyDialogWidth();
        bindViews();
        bindListeners();
    }

    /**
     * Nothing in this class dismisses the dialog after start, so closing it is left to this
     * listener.
     */
    public void setOnStartClickListener(View.OnClickListener listener){
        this.clickListener = listener;
    }
}
