/*
 * Shows a QR code image in one of two modes, plus a progress bar and label for uploads. Exit mode
 * counts down and closes the app when time runs out; the other mode only offers a close button.
 * onCreate inflates the layout and looks up the progress widgets, so setQRCodeMode and
 * setProcessing both depend on it having run. setQRCodeMode picks the image, wires the buttons for
 * the chosen mode, and hides that mode's layout and the progress area.
 */
package biz.welvatra.easyboard.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import biz.welvatra.easyboard.ConfigVal;
import biz.welvatra.easyboard.MainActivity;
import biz.welvatra.easyboard.R;

public class QRCodeDialog extends Dialog {
    MainActivity activity;
    TextView expireTimer;
    Bitmap bitmap;
    LinearLayout layoutProcessing;
    ProgressBar pbProcessing;
    TextView tvProcessing;
    boolean isExit;

    public QRCodeDialog(Context context, MainActivity activity) {
        super(context);
        this.activity = activity;
    }
    /**
     * Call this after the dialog has been created, because layoutProcessing is only assigned in
     * onCreate. A null bitmap falls back to the launcher background drawable.
     */
    public void setQRCodeMode(Bitmap bmpQRCode, boolean isExit){
        ImageView imgViewQRCode = findViewById(R.id.qrcodeImage);
        if(bmpQRCode != null) {
            imgViewQRCode.setImageBitmap(bmpQRCode);
        }else{
            imgViewQRCode.setImageDrawable(getContext().getDrawable(R.drawable.ic_launcher_background));
        }
        expireTimer = findViewById(R.id.qrexpiretime);

        final View layQuery;
        // In exit mode the exit button closes the app through the activity, and the cancel button
        // only dismisses the dialog.
        if(isExit){
            layQuery = findViewById(R.id.closeLayout);
            Button btnExit = findViewById(R.id.exitbtn);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.closeApp();
                }
            });
            Button btnCancel = findViewById(R.id.cancelbtn);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(QRCodeDialog.this.isShowing()) {
                        QRCodeDialog.this.dismiss();
                    }
                }
            });

            // The timer starts when the dialog appears, or at once when it already shows, so the
            // five minutes count from display.
            OnShowListener startTimer = new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Five minutes, ticking every half second so the shown seconds update on
                    // time.
                    new CountDownTimer(ConfigVal.Timing.QRCodeExpireTiming, ConfigVal.Timing.QRCodeCountTiming){
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The remaining milliseconds are shown as minutes and seconds, for
                            // example 299500 shows as 04:59.
                            expireTimer.setText(String.format("%02d:%02d", millisUntilFinished/60000, millisUntilFinished%60000/1000));
                        }

                        @Override
                        public void onFinish() {
                            // The timer is not bound to the dialog's lifetime, so it checks that
                            // the dialog is still showing and leaves the app open if the user has
                            // already cancelled.
                            if(QRCodeDialog.this.isShowing()) {
                                activity.closeApp();
                            }
                        }
                    }.start();
                }
            };
            this.setOnShowListener(startTimer);
            // The listener only fires on a later show, so it is called directly when the dialog is
            // already on screen.
            if(isShowing()) {
                startTimer.onShow(this);
            }


        }else{
            layQuery = findViewById(R.id.exitLayout);
            // Without exit mode there is no countdown, so the timer text is hidden.
            expireTimer.setVisibility(View.INVISIBLE);
            Button btnCancel = findViewById(R.id.closebtn);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(QRCodeDialog.this.isShowing()) {
                        QRCodeDialog.this.dismiss();
                    }
                }
            });
        }
        // The chosen layout and the progress area start hidden whichever mode is set.
        layQuery.setVisibility(View.INVISIBLE);
        layoutProcessing.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharing_dialog_layout);
        pbProcessing = findViewById(R.id.progressBarUploading);
        pbProcessing.setProgress(0);
        tvProcessing = findViewById(R.id.tvUploading);
        layoutProcessing = findViewById(R.id.layoutUploading);
    }
    /**
     * The value is a percentage shown in both the bar and the label; for example, 40 shows "40%
     * processing...".
     */
    public void setProcessing(int value){
        pbProcessing.setProgress(value);
        tvProcessing.setText(value + "% processing...");
    }
}
