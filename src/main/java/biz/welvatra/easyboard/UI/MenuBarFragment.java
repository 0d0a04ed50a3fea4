/*
 * Drives the two mirrored side menu bars of the drawing screen. Each side has tool buttons, page
 * buttons and a slide-out page list, and only one side shows its full panel at a time while the
 * other collapses to a thin bar. Both sides share one PageList from the activity-scoped ViewModel
 * and one PageFrameList view, which is moved between the left and right list containers. Frame
 * callbacks edit the page list and the frames together and then have the activity redraw the
 * current page. Sharing exports the pages to a PDF on external storage, uploads it with an HTTP
 * task, and feeds progress and the returned QR image into a QRCodeDialog through the
 * AsyncTaskCallback methods.
 */
package biz.welvatra.easyboard.UI;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.welvatra.easyboard.Attributes.ToolAttributes;
import biz.welvatra.easyboard.ConfigVal;
import biz.welvatra.easyboard.Data.Page;
import biz.welvatra.easyboard.Data.PageList;
import biz.welvatra.easyboard.MainActivity;
import biz.welvatra.easyboard.R;
import biz.welvatra.easyboard.Sharing.AsyncTaskCallback;
import biz.welvatra.easyboard.Sharing.HttpFileUploadTask;
import biz.welvatra.easyboard.Sharing.HttpRefreshTimeoutTask;
import biz.welvatra.easyboard.Sharing.Image2Pdf;

import java.util.Locale;

/**
 * Fragment for MenuBar.
 * Show MenuBar and Control Menu Buttons.
 * This has Page list and update thumbnails of Pages.
 */
public class MenuBarFragment extends Fragment
        implements AsyncTaskCallback, PageFrame.OnFrameControlListener {

    /**
     * Default sharing server, used by getServerAddress only when shared preferences hold no
     * address; the upload and update paths are appended to whichever base is chosen.
     */
    private String urlBase = "http://share-server.example:8080";
    private String urlUpload = "/PdfShareWeb-0.0.6/uploader.jsp";
    private String urlUpdateWithFileName = "/PdfShareWeb-0.0.6/update.jsp?fileName=";
    /**
     * Name of the exported PDF. exportPdf writes it to the external storage root, and
     * runFileUploadTask and runRefreshTimerTask rebuild the same path and name, so all three
     * depend on this one field.
     */
    private String uploadFileName = "test.pdf";

    MainActivity activity;
    /**
     * True until the first showButtonMode call, which places the bar directly instead of animating
     * it.
     */
    boolean isStart = true;
    /**
     * Palette drag state: isDown is set on down and cleared on up, and eventPass becomes true once
     * a move passes the minimum distance. The touch listeners return eventPass, so a drag consumes
     * the gesture and the button's click does not fire, while a short tap still clicks.
     */
    boolean isDown = false;
    boolean eventPass = false;

    ViewGroup rootView;
    LinearLayout leftMenuBarLayout;
    LinearLayout rightMenuBarLayout;
    TextView tvCloseTime;

    View leftMainBtnPanel;
    View rightMainBtnPanel;

    FrameLayout leftPaletteLayout;
    FrameLayout rightPaletteLayout;

    View leftMainBtnBackPanel;
    View rightMainBtnBackPanel;
    View leftSubBtnPanel;
    View rightSubBtnPanel;
    View leftSubBtnHiddenBar;
    View rightSubBtnHiddenBar;

    View closeTimerLayout;

    QRCodeDialog qrCodeDialog;

    View.OnTouchListener leftDragListener;
    View.OnTouchListener rightDragListener;

    Button leftPageBtn;
    Button rightPageBtn;

    Button leftDeleteAllBtn;
    Button rightDeleteAllBtn;

    Button leftRecoveryBtn;
    Button rightRecoveryBtn;

    FrameLayout leftPageList;
    FrameLayout rightPageList;
    /**
     * Single thumbnail list view; showPageMode moves it between leftPageList and rightPageList
     * because an Android view can have only one parent.
     */
    PageFrameList frameList;
    PageList pageList;
    /**
     * Tool whose pair of buttons carries the highlight. NONE_TYPE means no button is highlighted;
     * otherwise its ordinal indexes the left button in buttonArr.
     */
    ToolAttributes.ToolType currentType;
    ToolAttributes toolAttr;
    /**
     * True while a page list is open; updateToolBtnState disables every tool button in that state.
     */
    boolean showPageList;
    /**
     * Drawables grouped per tool, each group starting at ordinal*5: the first entry is the normal
     * image, then per-color images, then the disabled image. Pen uses 0 to 4 and highlighter 5 to
     * 9, so the highlighter's disabled image is 5+4=9. The eraser group has only three entries, 10
     * to 12, so its disabled image is at 10+2.
     */
    int [] resIDArr = {
            R.drawable.btn_pallet_pen_t_0,
            R.drawable.btn_pallet_pen_t_1,
            R.drawable.btn_pallet_pen_t_2,
            R.drawable.btn_pallet_pen_t_3,
            R.drawable.btn_pallet_pen_t_disable,
            R.drawable.btn_pallet_hl_t_0,
            R.drawable.btn_pallet_hl_t_1,
            R.drawable.btn_pallet_hl_t_2,
            R.drawable.btn_pallet_hl_t_3,
            R.drawable.btn_pallet_hl_t_disable,
            R.drawable.btn_pallet_eraser_t_0,
            R.drawable.btn_pallet_eraser_t_1,
            R.drawable.btn_pallet_eraser_t_disable
    };

    /**
     * Order is pen, highlighter, eraser for the left bar, then the same for the right bar. So i%3
     * gives the tool, i<3 means the left side, and a tool's right twin sits at index +3.
     */
    int [] toolIDArr = {
            R.id.leftPenBtn, R.id.leftHLBtn, R.id.leftEraserBtn,
            R.id.rightPenBtn, R.id.rightHLBtn, R.id.rightEraserBtn
    };

    /**
     * Filled from toolIDArr in onCreateView; each button is tagged with its index so click
     * handlers can recover both tool and side.
     */
    Button [] buttonArr;

    public MenuBarFragment() {
        super();

        currentType = ToolAttributes.ToolType.NONE_TYPE;
        // Sized to match toolIDArr, six entries, before any view exists.
        buttonArr = new Button [toolIDArr.length];
    }

    @Override
    public void onAttach(Context context) {
        // The cast fails if the host is not a MainActivity; toolAttr is read here so that
        // onCreateView can use it.
        activity = (MainActivity)getActivity();
        toolAttr = activity.getToolAttributes();
        super.onAttach(context);
    }

    private void initLists() {
        // The ViewModel is scoped to the activity, so the same PageList and its pages outlive this
        // fragment's view.
        pageList = ViewModelProviders.of(getActivity()).get(PageList.class);

        // An empty list, on first start or after delete-all clears it, gets the thumbnail size and
        // one fresh page, so there is always a page to select.
        if (pageList.getPageCount() == 0) {
            pageList.setThumbSize(new Size(ConfigVal.WinSize.PageViewThumbnailWidth, ConfigVal.WinSize.PageViewThumbnailHeight));
            pageList.addPage(-1, true);
        }

        // Rebuilds the frames from the page list and selects the current page before the activity
        // redraws, so the list selection and the canvas agree.
        frameList.initLists(pageList, this);
        frameList.selectFrame(pageList.getCurrentPageNum());
        activity.changeCurrentPage();
    }

    /**
     * Both recovery buttons get the enabled drawable and become clickable only while the page list
     * has recovery info; it is called after each change that can alter that.
     */
    private void updateMainBtnState() {
        boolean isEnable = pageList.haveRecoveryInfo();
        int resID;

        if (isEnable) {
            resID = R.drawable.btn_paneltop_undelete_1;
        } else {
            resID = R.drawable.btn_paneltop_undelete_disable;
        }

        leftRecoveryBtn.setBackground(ContextCompat.getDrawable(getContext(), resID));
        rightRecoveryBtn.setBackground(ContextCompat.getDrawable(getContext(), resID));

        leftRecoveryBtn.setEnabled(isEnable);
        rightRecoveryBtn.setEnabled(isEnable);
    }

    /**
     * Sets all six tool buttons from showPageList. With the list hidden, each gets its tool's
     * normal image at (i%3)*5, so index 4 (right highlighter) gets 5, and then the current tool's
     * pair is recolored. With the list shown, each is disabled and gets its disabled image; for
     * index 5 (right eraser) that is 2*5+2=12.
     */
    private void updateToolBtnState() {
        int i = 0;

        if (!showPageList) {
            for (Button btn : buttonArr) {
                btn.setEnabled(true);
                btn.setBackground(ContextCompat.getDrawable(getContext(), resIDArr[(i%3)*5]));
                i++;
            }

            updateCurrentTypeBtnImage();
        } else {
            for (Button btn : buttonArr) {
                btn.setEnabled(false);
                btn.setBackground(ContextCompat.getDrawable(getContext(),
                        resIDArr[(i%3)*5 + ((i%3!=2) ? 4 : 2)]));
                i++;
            }
        }
    }

    /**
     * Both palettes share one top margin, so dragging either side moves both.
     */
    private void updatePaletteLayout(int yPos) {
        RelativeLayout.LayoutParams leftLp = (RelativeLayout.LayoutParams)leftPaletteLayout.getLayoutParams();
        RelativeLayout.LayoutParams rightLp = (RelativeLayout.LayoutParams)rightPaletteLayout.getLayoutParams();

        leftLp.topMargin = yPos;
        rightLp.topMargin = yPos;

        leftPaletteLayout.setLayoutParams(leftLp);
        rightPaletteLayout.setLayoutParams(rightLp);
    }

    /**
     * Raw screen Y at touch down and the palette's top margin at that moment; each move is applied
     * as an offset from these.
     */
    float ptStart;
    float orgY;
    /**
     * Handles one event of a palette drag. It uses raw Y because the touched button moves with the
     * palette. Moves within MinimumMovingDistance are ignored. Otherwise the margin is orgY plus
     * the offset, clamped to 0..SubButtonLayoutYPos; orgY 100 with a drag of -150 gives -50,
     * clamped to 0. On up, the margin is saved with ConfigVal.setPaletteYPos.
     */
    private void updatePalettePos(MotionEvent event, boolean isLeft) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                isDown = true;
                eventPass = false;
                ptStart = event.getRawY();

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)(isLeft?leftPaletteLayout:rightPaletteLayout).getLayoutParams();
                orgY = lp.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDown) {
                    float ptMove = event.getRawY() - ptStart;
                    if (Math.abs(ptMove) > ConfigVal.Value.MinimumMovingDistance) {
                        eventPass = true;
                        int margin = (int)(orgY + ptMove);
                        if(margin < 0) {
                            margin = 0;
                        } else if(margin > ConfigVal.LayoutPos.SubButtonLayoutYPos) {
                            margin = ConfigVal.LayoutPos.SubButtonLayoutYPos;
                        }
                        updatePaletteLayout(margin);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                isDown = false;

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)(isLeft?leftPaletteLayout:rightPaletteLayout).getLayoutParams();
                ConfigVal.setPaletteYPos(getContext(), lp2.topMargin);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later method uses the views found here, so none of them can run before this
        // completes.
        rootView = (ViewGroup)inflater.inflate(R.layout.menu_bar, container, false);

        leftMenuBarLayout = rootView.findViewById(R.id.leftMenubarLayout);
        rightMenuBarLayout = rootView.findViewById(R.id.rightMenubarLayout);

        leftMainBtnPanel = rootView.findViewById(R.id.leftMainButtonPanel);
        rightMainBtnPanel = rootView.findViewById(R.id.rightMainButtonPanel);

        leftPaletteLayout = rootView.findViewById(R.id.leftPaletteLayout);
        rightPaletteLayout = rootView.findViewById(R.id.rightPaletteLayout);

        // Restores the palette position saved at the end of the last drag.
        updatePaletteLayout(ConfigVal.getPaletteYPos(getContext()));

        leftMainBtnBackPanel = rootView.findViewById(R.id.leftMainButtonBackPanel);
        rightMainBtnBackPanel = rootView.findViewById(R.id.rightMainButtonBackPanel);

        leftSubBtnPanel = rootView.findViewById(R.id.leftSubButtonPanel);
        rightSubBtnPanel = rootView.findViewById(R.id.rightSubButtonPanel);

        leftSubBtnHiddenBar = rootView.findViewById(R.id.leftSubBtnHiddenBar);
        rightSubBtnHiddenBar = rootView.findViewById(R.id.rightSubBtnHiddenBar);

        leftDragListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updatePalettePos(event, true);
                return eventPass;
            }
        };

        rightDragListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updatePalettePos(event, false);
                return eventPass;
            }
        };

        // The first three buttons belong to the left bar and get the left drag listener; the rest
        // get the right one, so the palette position is read from the side being touched.
        for (int i=0; i < buttonArr.length; i++) {
            buttonArr[i] = rootView.findViewById(toolIDArr[i]);
            buttonArr[i].setTag(i);

            if(i < 3){
                buttonArr[i].setOnTouchListener(leftDragListener);
            } else {
                buttonArr[i].setOnTouchListener(rightDragListener);
            }
        }

        leftPageBtn = rootView.findViewById(R.id.leftPageListBtn);
        leftPageBtn.setOnTouchListener(leftDragListener);

        rightPageBtn = rootView.findViewById(R.id.rightPageListBtn);
        rightPageBtn.setOnTouchListener(rightDragListener);

        leftDeleteAllBtn = rootView.findViewById(R.id.leftDeleteAllBtn);
        rightDeleteAllBtn = rootView.findViewById(R.id.rightDeleteAllBtn);

        leftRecoveryBtn = rootView.findViewById(R.id.leftRecoveryBtn);
        rightRecoveryBtn = rootView.findViewById(R.id.rightRecoveryBtn);

        // Read before showButtonMode so the first updateToolBtnState highlights the tool already
        // chosen in ToolAttributes.
        currentType = toolAttr.getType();

        // showButtonMode does not touch pageList, so it can run before initLists; the left side
        // starts expanded.
        showButtonMode(true);
        setMainButtonListener();
        setSubButtonListener();

        pageList = ViewModelProviders.of(getActivity()).get(PageList.class);

        // frameList must exist before initLists fills it, and it starts in the left container.
        frameList = new PageFrameList(getContext(), this);
        initLists();

        leftPageList = rootView.findViewById(R.id.leftPageList);
        rightPageList = rootView.findViewById(R.id.rightPageList);

        leftPageList.addView(frameList);
        closeTimerLayout = rootView.findViewById(R.id.closeTimerLayout);

        tvCloseTime = rootView.findViewById(R.id.closeTimer);

        // Runs last because it reads pageList through haveRecoveryInfo.
        updateMainBtnState();

        return rootView;
    }

    /**
     * Asks before clearing every page. On confirm, the list is cleared, initLists adds one fresh
     * page, the recovery buttons are refreshed, and the side that opened the dialog returns to
     * button mode, which closes its page list. Cancel does nothing.
     */
    private void showDeletAllDailog(final boolean isLeft) {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(res.getString(R.string.dialog_delete_all_confirm_title));
        builder.setMessage(res.getString(R.string.dialog_delete_all_confirm_content));

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(res.getString(R.string.dialog_delete_all_confirm_positive_button),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pageList.clear();
                        initLists();
                        updateMainBtnState();
                        showButtonMode(isLeft);
                    }
                });

        builder.setNegativeButton(res.getString(R.string.dialog_delete_all_confirm_negative_button),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the dialog_app_version_content format with the installed package's versionName; a
     * NameNotFoundException from the lookup goes to the caller.
     */
    private void showVersionDailog() throws PackageManager.NameNotFoundException {
        PackageInfo packageinfo = getContext().getPackageManager().getPackageInfo( getContext().getPackageName(), 0 );
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Version");
        builder.setMessage(String.format(res.getString(R.string.dialog_app_version_content), packageinfo.versionName));

        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setPositiveButton(res.getString(R.string.ok_string),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Offers three choices: exit closes the app, cancel only closes the dialog, and share opens a
     * QRCodeDialog and starts export and upload with isExit true. The message joins two strings
     * and paints only the second one red; the span runs from the first string's length to the
     * total length.
     */
    public void showExitConfirmDialog() {
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(res.getString(R.string.exit_string));

        String contentStr1 = res.getString(R.string.dialog_exit_confirm_content_1);
        String contentStr2 = res.getString(R.string.dialog_exit_confirm_content_2);
        String contentStr = contentStr1 + contentStr2;
        SpannableStringBuilder contentSS = new SpannableStringBuilder(contentStr);
        contentSS.setSpan(new ForegroundColorSpan(Color.RED),
                contentStr1.length(),
                contentStr1.length() + contentStr2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(contentSS);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(res.getString(R.string.exit_string),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.closeApp();
                    }
                });

        builder.setNegativeButton(res.getString(R.string.cancel_string),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setNeutralButton(res.getString(R.string.share_string),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        qrCodeDialog = new QRCodeDialog(getContext(), activity);
                        qrCodeDialog.show();
                        sharingPDF(true);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Export must succeed before uploading. On failure, the QR dialog is dismissed and nulled so
     * later callbacks skip it. On success, progress is set to 50, the half counted for making the
     * PDF, and the upload reports the other half.
     */
    private void sharingPDF(boolean isExit) {
        if( exportPdf() == false){
            Toast.makeText(getContext(), R.string.toast_share_pdf_export_fail, Toast.LENGTH_SHORT).show();

            if(qrCodeDialog != null){
                qrCodeDialog.dismiss();
                qrCodeDialog = null;
            }
            return;
        }
        if(qrCodeDialog != null) qrCodeDialog.setProcessing(50);
        runFileUploadTask(isExit);
    }

    private void setMainButtonListener() {
        View.OnClickListener listener;

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showButtonMode(true);
            }
        };
        leftMainBtnBackPanel.setOnClickListener(listener);
        leftSubBtnHiddenBar.setOnClickListener(listener);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showButtonMode(false);
            }
        };
        rightMainBtnBackPanel.setOnClickListener(listener);
        rightSubBtnHiddenBar.setOnClickListener(listener);

        // Tool click: the tag gives the index, and id%3 selects one of the first three ToolType
        // constants. The popup anchor x is the button's right edge for left buttons and its left
        // edge for right buttons; y is the button's vertical center plus 10 pixels.
        for (final Button btn : buttonArr) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (int)v.getTag();
                    int locationArr[] = {0, 0};
                    v.getLocationOnScreen(locationArr);
                    Point point = new Point((id < 3) ? locationArr[0] + v.getWidth() : locationArr[0],
                            locationArr[1] + (v.getHeight()/2) + 10);

                    ToolAttributes.ToolType type = ToolAttributes.ToolType.values()[id % 3];
                    toolAttr.setType(type);
                    updateToolBtnState(point, type, id < 3);
                }
            });
        }

        // Toggles on the bar's translation: exactly LeftButtonMode opens the page list, and
        // anything else returns to button mode. The translation is written only when
        // animPageList's 50 ms animation ends.
        leftPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftMenuBarLayout.getTranslationX() == ConfigVal.LayoutPos.LeftButtonMode){
                    showPageMode(true);
                } else {
                    showButtonMode(true);
                }
            }
        });

        rightPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightMenuBarLayout.getTranslationX() == ConfigVal.LayoutPos.RightButtonMode) {
                    showPageMode(false);
                } else {
                    showButtonMode(false);
                }
            }
        });

        // Asks for confirmation only when getExported reports true; otherwise the app closes at
        // once.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageList.getExported()) {
                    showExitConfirmDialog();
                } else {
                    activity.closeApp();
                }
            }
        };

        Button btn = rootView.findViewById(R.id.leftExitBtn);
        btn.setOnClickListener(clickListener);

        btn = rootView.findViewById(R.id.rightExitBtn);
        btn.setOnClickListener(clickListener);

        leftDeleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeletAllDailog(true);
            }
        });

        rightDeleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeletAllDailog(false);
            }
        });

        // Puts the page returned by recovery back at the index the list now reports, selects it
        // and refreshes the recovery buttons, so they show whether any recovery info remains.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Page page = pageList.recovery();
                addFrame(pageList.getPageNum(page), page);
                updateMainBtnState();
            }
        };

        leftRecoveryBtn.setOnClickListener(clickListener);
        rightRecoveryBtn.setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener only writes a debug log.
                SettingsDialog sDialog = new SettingsDialog(getContext(), activity);
                sDialog.show();
                sDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                    public void onDismiss(DialogInterface dialog) {
                            Log.d("MenuBar","SettingDialog Dismissed");
                        }
                    });
            }
        };

        btn = rootView.findViewById(R.id.leftSettingBtn);
        btn.setOnClickListener(clickListener);
        btn = rootView.findViewById(R.id.rightSettingBtn);
        btn.setOnClickListener(clickListener);
    }

    /**
     * Prev and next ask the activity to animate to the adjacent page. New inserts relative to the
     * current page and shows num+1 as the indicator: with current page 2 it passes 2 to addFrame
     * and shows 3.
     */
    private void setSubButtonListener() {
        Button btn;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.animPage(false);
            }
        };
        btn = rootView.findViewById(R.id.leftPrevBtn);
        btn.setOnClickListener(listener);
        btn = rootView.findViewById(R.id.rightPrevBtn);
        btn.setOnClickListener(listener);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.animPage(true);
            }
        };
        btn = rootView.findViewById(R.id.leftNextBtn);
        btn.setOnClickListener(listener);
        btn = rootView.findViewById(R.id.rightNextBtn);
        btn.setOnClickListener(listener);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = pageList.getCurrentPageNum();
                addFrame(num, true);
                activity.showPageIndicator(num + 1);
            }
        };
        btn = rootView.findViewById(R.id.leftNewBtn);
        btn.setOnClickListener(listener);
        btn = rootView.findViewById(R.id.rightNewBtn);
        btn.setOnClickListener(listener);
    }

    /**
     * Frame callback: selects in the list first, then has the activity redraw from the page list's
     * current page.
     */
    @Override
    public void selectFrame(int pageNum) {
        frameList.selectFrame(pageNum);

        activity.changeCurrentPage();
    }

    /**
     * Removes the frame and then the page; when removePage returns a page, that frame is refreshed
     * as current. The recovery buttons are updated because a deletion can change the recovery
     * info.
     */
    @Override
    public void deleteFrame(int pageNum) {
        frameList.deleteFrame(pageNum);

        Page currentPage = pageList.removePage(pageNum);
        if(currentPage != null){
            frameList.updateCurrentFrame(currentPage);
        }

        updateMainBtnState();

        activity.changeCurrentPage();
    }

    /**
     * The index is read back with getPageNum instead of reusing pageNum, so the frame lands where
     * the page list actually placed the page; makeNew is passed through to addPage.
     */
    @Override
    public void addFrame(int pageNum, boolean makeNew) {
        Page page = pageList.addPage(pageNum, makeNew);
        addFrame(pageList.getPageNum(page), page);
    }

    /**
     * Inserts the frame, selects it, which also redraws the canvas, and then calls
     * activity.makeRandomLine.
     */
    private void addFrame(int pageNum, Page page) {
        frameList.addFrame(pageNum, page, false, this);
        selectFrame(pageNum);

        activity.makeRandomLine();
    }

    public PageList getPageList() {
        return pageList;
    }

    /**
     * Closes any popup, enables the canvas and shows the chosen side's panels while the other side
     * collapses to its bar at once. The chosen side animates into button mode, except on the first
     * call, where it is placed directly. Clearing showPageList re-enables the tool buttons.
     */
    void showButtonMode(boolean showLeft) {
        activity.closeDetailPopup();
        activity.disableCanvas(false);
        if(showLeft){
            leftMainBtnPanel.setVisibility(View.VISIBLE);
            leftSubBtnPanel.setVisibility(View.VISIBLE);
            leftSubBtnHiddenBar.setVisibility(View.INVISIBLE);
            if (isStart){
                leftMenuBarLayout.setTranslationX(ConfigVal.LayoutPos.LeftButtonMode);
                isStart = false;
            } else {
                animPageList(leftMenuBarLayout, ConfigVal.LayoutPos.LeftButtonMode);
            }

            leftPageBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pallet_l_panelshow));

            rightMainBtnPanel.setVisibility(View.INVISIBLE);
            rightSubBtnPanel.setVisibility(View.INVISIBLE);
            rightSubBtnHiddenBar.setVisibility(View.VISIBLE);
            rightMenuBarLayout.setTranslationX(ConfigVal.LayoutPos.RightBarMode);
        } else {
            rightMainBtnPanel.setVisibility(View.VISIBLE);
            rightSubBtnPanel.setVisibility(View.VISIBLE);
            rightSubBtnHiddenBar.setVisibility(View.INVISIBLE);
            if (isStart){
                rightMenuBarLayout.setTranslationX(ConfigVal.LayoutPos.RightButtonMode);
                isStart = false;
            }else {
                animPageList(rightMenuBarLayout, ConfigVal.LayoutPos.RightButtonMode);
            }

            rightPageBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pallet_r_panelshow));

            leftMainBtnPanel.setVisibility(View.INVISIBLE);
            leftSubBtnPanel.setVisibility(View.INVISIBLE);
            leftSubBtnHiddenBar.setVisibility(View.VISIBLE);
            leftMenuBarLayout.setTranslationX(ConfigVal.LayoutPos.LeftBarMode);
        }
        showPageList = false;
        updateToolBtnState();
    }

    /**
     * Refreshes the current page's thumbnail before the list is shown, disables the canvas and
     * moves frameList only if it sits in the other side's container. It then hides that side's sub
     * panel and animates it to page mode; the other side is not touched.
     */
    void showPageMode(boolean isLeft) {
        activity.closeDetailPopup();
        pageList.updatePageThumb(pageList.getCurrentPageNum());
        frameList.updatCurrentPageView();

        activity.disableCanvas(true);
        if(isLeft){
            if(frameList.getParent() == rightPageList) {
                rightPageList.removeView(frameList);
                leftPageList.addView(frameList);
            }
            leftSubBtnPanel.setVisibility(View.INVISIBLE);
            animPageList(leftMenuBarLayout, ConfigVal.LayoutPos.LeftPageMode);
            leftPageBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pallet_l_panelhide));
        } else {
            if(frameList.getParent() == leftPageList) {
                leftPageList.removeView(frameList);
                rightPageList.addView(frameList);
            }
            rightSubBtnPanel.setVisibility(View.INVISIBLE);
            animPageList(rightMenuBarLayout, ConfigVal.LayoutPos.RightPageMode);
            rightPageBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pallet_r_panelhide));
        }
        showPageList = true;
        updateToolBtnState();
    }

    /**
     * Gives both buttons of the current tool the image for the current color at ordinal*5 + color
     * + 1: pen with color 2 uses 3, and highlighter with color 0 uses 6. Does nothing for
     * NONE_TYPE.
     */
    public void updateCurrentTypeBtnImage() {
        if(currentType != ToolAttributes.ToolType.NONE_TYPE){
            buttonArr[currentType.ordinal()].setBackground(ContextCompat.getDrawable(getContext(),
                    resIDArr[currentType.ordinal()*5 + toolAttr.getColor() + 1]));
            buttonArr[currentType.ordinal() + 3].setBackground(ContextCompat.getDrawable(getContext(),
                    resIDArr[currentType.ordinal()*5 + toolAttr.getColor() + 1]));
        }
    }

    /**
     * On a type change, resets the previous pair to its normal image at ordinal*5 before
     * highlighting the new pair. The popup opens on every click, including a repeat click on the
     * same tool.
     */
    void updateToolBtnState(Point popupPos, ToolAttributes.ToolType type, boolean showLeft){
        if(type != currentType){
            if(currentType != ToolAttributes.ToolType.NONE_TYPE){
                buttonArr[currentType.ordinal()].setBackground(ContextCompat.getDrawable(getContext(), resIDArr[currentType.ordinal()*5]));
                buttonArr[currentType.ordinal() + 3].setBackground(ContextCompat.getDrawable(getContext(), resIDArr[currentType.ordinal()*5]));
            }
            currentType = type;

            updateCurrentTypeBtnImage();
        }

        activity.showPopup(popupPos, type, showLeft);
    }

    /**
     * The end handler reads these fields rather than locals, so it applies whatever the most
     * recent animPageList call stored.
     */
    float targetPos;
    LinearLayout animLayout;
    /**
     * A TranslateAnimation is relative to the current position, so dx is target minus current:
     * from -300 to 0 it moves by +300. When the 50 ms run ends, the target is written into
     * translationX so the layout stays there.
     */
    private void animPageList(LinearLayout layout, int pos) {
        float org = layout.getTranslationX();
        targetPos = pos;
        animLayout = layout;

        TranslateAnimation a = new TranslateAnimation(0, targetPos - org, 0, 0);
        a.setDuration(50);
        a.setFillEnabled(true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animLayout.setTranslationX(targetPos);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        layout.startAnimation(a);
    }

    /**
     * When turning on from hidden, the timer goes opposite the open panel: CloseTimerRightPos
     * while the left main panel is visible. An already visible timer is not moved; turning off
     * only hides it.
     */
    public void turnCloseTimer(boolean on) {
        if(on && closeTimerLayout.getVisibility() == View.INVISIBLE){
            float pos = (leftMainBtnPanel.getVisibility() == View.VISIBLE) ? ConfigVal.LayoutPos.CloseTimerRightPos : ConfigVal.LayoutPos.CloseTimerLeftPos;
            closeTimerLayout.setTranslationX(pos);
        }
        closeTimerLayout.setVisibility((on) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Formats hours:minutes:seconds with two digits each: hours are ms/AnHour, minutes come from
     * the remainder, and seconds are ms%60000/1000. 125000 ms gives 125000%60000=5000, so 05
     * seconds, and 02 minutes when AnHour exceeds 125000.
     */
    public void updateCloseTimer(long ms) {
        tvCloseTime.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", ms/ConfigVal.Timing.AnHour, ms%ConfigVal.Timing.AnHour/60000, ms%60000/1000));
    }

    /**
     * Renders the activity's content through Image2Pdf with portrait false, width 210 and height
     * 290. The result of save is returned, and sharingPDF uploads only when it is true.
     */
    public boolean exportPdf(){
        boolean portrait = false;
        Image2Pdf generator = Image2Pdf.create(portrait);
        generator.setObject(getActivity());
        generator.setWidth(210);
        generator.setHeight(290);
        generator.setOrientation(portrait);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        return generator.save(path + uploadFileName);
    }

    private String getServerAddress() {
        // get Prefereces setting sharing server address
        SharedPreferences pref = getContext().getSharedPreferences(ConfigVal.Key.SharedPref, Context.MODE_PRIVATE);
        String serverAddress = pref.getString(ConfigVal.Key.SharingServerAddress, "");

        // Only an empty saved value falls back to urlBase; a saved address is used as stored, with
        // paths appended directly.
        if(serverAddress.length() == 0) {
            serverAddress = urlBase;
        }
        return serverAddress;
    }

    /**
     * Uploads the file exportPdf wrote to the server address plus urlUpload. The task reports
     * through onFileUploadStatus, onFileUploadTaskDone and onFileUploadTaskError, and isExit is
     * carried through to onFileUploadTaskDone.
     */
    public void runFileUploadTask(boolean isExit) {
        String urlDest = getServerAddress() + urlUpload;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + uploadFileName;

        HttpFileUploadTask task = new HttpFileUploadTask(this, filePath, isExit);

        task.execute(urlDest);
    }

    /**
     * Sends the file name as the fileName query value of the update path; the outcome arrives in
     * onRefreshTimerTaskDone or onRefreshTimerTaskError.
     */
    public void runRefreshTimerTask(){
        String urlSet = getServerAddress() + urlUpdateWithFileName + uploadFileName;
        new HttpRefreshTimeoutTask(this, uploadFileName).execute(urlSet);
    }

    @Override
    public void onFileUploadTaskDone(Bitmap qr, boolean isExit) {
        // Shows a toast, then the QR image if the dialog still exists; isExit is passed on to the
        // dialog.
        Toast.makeText(getContext(), R.string.toast_share_pdf_upload_ok, Toast.LENGTH_SHORT).show();

        if(qrCodeDialog != null) qrCodeDialog.setQRCodeMode(qr, isExit);
    }

    @Override
    public void onFileUploadTaskError(String msg){
        // Appends the task's reason to the localized failure text in a long toast; the QR dialog
        // is left as it is.
        msg = getString(R.string.toast_share_pdf_upload_fail) + " The reason is that " + msg;
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFileUploadStatus(int percent) {
        // offset by 50% because 0%-50% is for making PDF file
        if(qrCodeDialog != null) qrCodeDialog.setProcessing(percent*50/100 + 50);
    }

    @Override
    public void onRefreshTimerTaskDone(String qrCodePath) {
        // Success is reported only with a short toast.
        Toast.makeText(getContext(), R.string.toast_share_timer_update_ok, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefreshTimerTaskError(String msg){
        // Builds its message the same way as upload errors and shows it in a long toast.
        msg = getString(R.string.toast_share_timer_update_fail) + " The reason is that " + msg;
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
