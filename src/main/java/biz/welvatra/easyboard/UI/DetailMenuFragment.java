/*
 * Builds the tool popup with three colour buttons and four thickness buttons, each tagged with its
 * position; a click stores that position in the tool attributes and redraws the marks. showPopup
 * positions the panel relative to this fragment's own screen origin, hides the colour row for the
 * eraser, shows the panel and refreshes the marks, and closePopup hides it. updateChoice picks the
 * colour and thickness tables by tool type, outlines the chosen buttons and asks the activity to
 * apply the attributes. onAttach must have run before any click or showPopup, since it sets the
 * activity and attributes they use.
 */
package biz.welvatra.easyboard.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import biz.welvatra.easyboard.Attributes.ToolAttributes;
import biz.welvatra.easyboard.ConfigVal;
import biz.welvatra.easyboard.MainActivity;
import biz.welvatra.easyboard.R;

/**
 * Fragment for the tool popup.
 * Shows the colours and thicknesses of the current tool beside its button and applies the choice.
 */
public class DetailMenuFragment extends Fragment {

    MainActivity activity;
    /**
     * Taken from the activity once, on attach; the popup writes colour and thickness positions
     * into it, not colour values or widths.
     */
    ToolAttributes toolAttr;

    ViewGroup rootView;
    View popupLayout;
    View colorLayout;

    /**
     * Button ids in display order; a button's position here is the index stored in the attributes
     * and the index into the ConfigVal colour tables.
     */
    int [] colorIDArr = {
            R.id.detailColor0, R.id.detailColor1, R.id.detailColor2
    };

    /**
     * Thickness button ids in display order; the position is both the stored thickness index and
     * the index into the thickness tables.
     */
    int [] thicknessIDArr = {
            R.id.detailThickness0, R.id.detailThickness1, R.id.detailThickness2, R.id.detailThickness3
    };

    /**
     * Sized from the id arrays so the two always match in length; filled in onCreateView.
     */
    Button [] colorBtnArr = new Button [colorIDArr.length];
    Button [] thicknessBtnArr = new Button [thicknessIDArr.length];

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be MainActivity; the attributes are fetched here, before
        // any view exists.
        activity = (MainActivity)getActivity();
        toolAttr = activity.getToolAttributes();
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.detail_menu, container, false);

        popupLayout = rootView.findViewById(R.id.detailPopup);
        colorLayout = rootView.findViewById(R.id.detailColorLayout);

        for (int i=0; i < colorIDArr.length; i++) {
            colorBtnArr[i] = rootView.findViewById(colorIDArr[i]);
            // The tag carries the loop index because the listener cannot capture the changing i;
            // the click reads the tag back as an Integer and unboxes it.
            colorBtnArr[i].setTag(i);
            colorBtnArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolAttr.setColor((int)v.getTag());
                    updateChoice();
                }
            });
        }

        for (int i=0; i < thicknessIDArr.length; i++) {
            thicknessBtnArr[i] = rootView.findViewById(thicknessIDArr[i]);
            thicknessBtnArr[i].setTag(i);
            thicknessBtnArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolAttr.setThickness((int)v.getTag());
                    updateChoice();
                }
            });
        }

        return rootView;
    }

    /**
     * Shows the popup beside the tool button: point is the button's right edge on the left bar
     * and its left edge on the right bar, in screen coordinates.
     */
    public void showPopup(Point point, ToolAttributes.ToolType toolType, boolean isLeft) {
        int locationArr[] = {0, 0};
        // Layout margins are relative to this fragment's root, so the root's screen origin is
        // subtracted from the screen point below.
        rootView.getLocationOnScreen(locationArr);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)popupLayout.getLayoutParams();
        if (isLeft) {
            // On the left bar, the popup starts a fixed margin to the right of the button's right
            // edge.
            lp.leftMargin = point.x - locationArr[0] + ConfigVal.WinSize.PenDetailPopupLeftMargin;
        } else {
            // On the right bar, the popup's right edge sits a fixed margin left of the button's
            // left edge, so the popup's full width is subtracted as well.
            lp.leftMargin = point.x - locationArr[0] - ConfigVal.WinSize.PenDetailPopupRightMargin
                    - ConfigVal.WinSize.PenDetailPopupWidth;
        }
        // Centres the popup on the point but never above the top margin; with the root at screen y
        // 0, the point at y 300 and a popup height of 400, the top is max(margin, 100).
        lp.topMargin = Math.max(ConfigVal.WinSize.PenDetailPopupTopMargin,
                point.y - locationArr[1] - ConfigVal.WinSize.PenDetailPopupHeight / 2);
        popupLayout.setLayoutParams(lp);

        // The eraser has no colour choice, so its row is GONE and takes no space in the layout.
        colorLayout.setVisibility(toolType == ToolAttributes.ToolType.ERASER_TYPE ? View.GONE : View.VISIBLE);
        popupLayout.setVisibility(View.VISIBLE);
        updateChoice();
    }

    /**
     * Returns whether a popup was open.
     */
    public boolean closePopup() {
        // Only a visible popup counts, so the caller can tell whether this call closed anything.
        if (popupLayout.getVisibility() == View.VISIBLE) {
            popupLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void updateChoice() {
        ToolAttributes.ToolType type = toolAttr.getType();
        // Every type other than the pen, including the eraser, uses the highlighter colour table.
        String[] colorValue = (type == ToolAttributes.ToolType.PEN_TYPE) ? ConfigVal.Attr.PenColor : ConfigVal.Attr.HLColor;
        // Pen, then highlighter, else the eraser table; the colour tables need at least three
        // entries and the thickness tables at least four, or the loops below throw.
        int[] thicknessValue = (type == ToolAttributes.ToolType.PEN_TYPE) ? ConfigVal.Attr.PenThickness :
                (type == ToolAttributes.ToolType.HL_TYPE) ? ConfigVal.Attr.HLThickness : ConfigVal.Attr.EraserThickness;

        for (int i=0; i < colorBtnArr.length; i++) {
            // parseColor reads the table's colour string; only the button at the stored colour
            // index gets the thick outline.
            colorBtnArr[i].setBackground(makeChoiceBackground(Color.parseColor(colorValue[i]), i == toolAttr.getColor()));
        }
        for (int i=0; i < thicknessBtnArr.length; i++) {
            thicknessBtnArr[i].setText(String.valueOf(thicknessValue[i]));
            // Thickness buttons show the table value as text on a white background, and the stored
            // index gets the thick outline.
            thicknessBtnArr[i].setBackground(makeChoiceBackground(Color.WHITE, i == toolAttr.getThickness()));
        }

        // Runs after every click as well as on show, so the activity applies each change at once.
        activity.updateToolAttribute();
    }

    private Drawable makeChoiceBackground(int color, boolean isChosen) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The chosen button gets a 6 px dark grey outline and every other button a 1 px one.
        drawable.setStroke(isChosen ? 6 : 1, Color.DKGRAY);
        return drawable;
    }
}
