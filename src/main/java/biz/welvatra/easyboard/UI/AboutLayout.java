/*
 * Inflates the about panel into this frame and fills its version line with the installed package's
 * versionName, formatted through a string resource that takes the name as its argument.
 */
package biz.welvatra.easyboard.UI;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import biz.welvatra.easyboard.R;

/**
 * Settings panel with the app's name and version.
 */
public class AboutLayout extends FrameLayout {

    public AboutLayout(Context context) {
        super(context);
        inflate(context, R.layout.about_layout, this);

        TextView tvVersion = findViewById(R.id.aboutVersion);
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            tvVersion.setText(String.format(context.getString(R.string.dialog_app_version_content), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutLayout", "package not found", e);
        }
    }
}
