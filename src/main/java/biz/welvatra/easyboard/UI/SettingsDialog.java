/*
 * Shows a settings dialog whose detail pane switches between an auto-exit layout and an about
 * layout, highlighting the tab button for whichever is shown. onCreate builds both layouts once,
 * shows auto-exit first and records it in currentView and currentBtnView. setButtonClicked then
 * swaps these two fields together, so the pane holds one layout at a time.
 */
package biz.welvatra.easyboard.UI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import biz.welvatra.easyboard.MainActivity;
import biz.welvatra.easyboard.R;

public class SettingsDialog extends Dialog {
    MainActivity activity;
    ViewGroup detailView;
    View currentView;
    View autoExitBtnView;
    View aboutBtnView;
    View currentBtnView;
    AutoExitLayout autoExitLayout;
    AboutLayout aboutLayout;
    DebugLayout debugLayout;

    public SettingsDialog(Context context, MainActivity activity) {
        super(context);
        this.activity = activity;
    }
    /**
     * Removes the current layout, clears the old button's highlight and adds the new layout; any
     * view other than aboutLayout highlights the auto-exit button. It expects onCreate to have set
     * currentView and currentBtnView.
     */
    private void setButtonClicked(View view){
        detailView.removeView(currentView);
        currentBtnView.setBackgroundColor(Color.parseColor("#ffffff"));
        View btnClicked = autoExitBtnView;
        if(view == aboutLayout){
            btnClicked = aboutBtnView;
        }
        btnClicked.setBackgroundColor(Color.parseColor("#d8d8d8"));
        detailView.addView(view);

        currentView = view;
        currentBtnView = btnClicked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title and makes the window background transparent so only the inflated
        // layout's own background shows; the title request must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.settings_dialog_layout);
        detailView = findViewById(R.id.optionView);
        aboutLayout = new AboutLayout(this.getContext());
        autoExitLayout = new AutoExitLayout(this.getContext(),this.activity);
        debugLayout = new DebugLayout(this.getContext(),this.activity);
        detailView.addView(autoExitLayout);
        currentView = autoExitLayout;
        findViewById(R.id.viewOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        autoExitBtnView = findViewById(R.id.autoExitBtn);
        currentBtnView = autoExitBtnView;
        autoExitBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already shown does nothing, so its layout is not
                // removed and re-added.
                if(currentView != autoExitLayout){
                    setButtonClicked(autoExitLayout);
                }
            }
        });

        aboutBtnView = findViewById(R.id.aboutBtn);
        aboutBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentView != aboutLayout){
                    setButtonClicked(aboutLayout);
                }
            }
        });
    }
}
