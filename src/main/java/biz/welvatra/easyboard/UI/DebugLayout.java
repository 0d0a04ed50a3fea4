/*
 * Mirrors the activity's control-point drawing flag in a switch and writes every toggle straight
 * back to the activity; nothing is persisted here.
 */
package biz.welvatra.easyboard.UI;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import biz.welvatra.easyboard.MainActivity;
import biz.welvatra.easyboard.R;

/**
 * Settings panel with a switch for drawing the input's control points.
 */
public class DebugLayout extends FrameLayout {

    public DebugLayout(Context context, final MainActivity activity) {
        super(context);
        inflate(context, R.layout.debug_layout, this);

        Switch swControlPoint = findViewById(R.id.debugControlPoint);
        // The switch takes its state from the activity before the listener exists, so this
        // setChecked does not echo the value back.
        swControlPoint.setChecked(activity.getDrawingControlPoint());
        swControlPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activity.setDrawingControlPoint(isChecked);
            }
        });
    }
}
