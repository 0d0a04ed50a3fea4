/*
 * Shows the auto exit choices as a radio group and keeps three things on one index scale: the
 * saved setting, the checked button's position and the value handed to the activity. The saved
 * index is checked first, and each later change is saved and then passed to the activity.
 */
package biz.welvatra.easyboard.UI;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import biz.welvatra.easyboard.ConfigVal;
import biz.welvatra.easyboard.MainActivity;
import biz.welvatra.easyboard.R;

/**
 * Settings panel for the auto exit time: 30, 60 or 120 minutes, or none (index 3).
 */
public class AutoExitLayout extends FrameLayout {

    public AutoExitLayout(Context context, final MainActivity activity) {
        super(context);
        inflate(context, R.layout.auto_exit_layout, this);

        RadioGroup group = findViewById(R.id.autoExitGroup);
        // The stored value is a child position, so the buttons' order in the layout must match the
        // stored indexes; getChildAt returns null for an index outside the child count, and the
        // call then throws.
        group.check(group.getChildAt(ConfigVal.getAutoExitTime(context)).getId());
        // The listener is attached after the initial check, so restoring the saved choice neither
        // writes it back nor calls the activity.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is a view id; turning it back into a child position gives the same
                // index that is stored.
                int index = group.indexOfChild(group.findViewById(checkedId));
                ConfigVal.setAutoExitTime(getContext(), index);
                activity.setAutoExitTime(index);
            }
        });
    }
}
