/*
 * Hosts the whiteboard screen, stacking four drawing layers and routing wet ink, eraser and page
 * change events between them and the menu fragments. Finished strokes from the wet ink layer are
 * moved into the current page of the ink canvas. Eraser input deletes strokes crossed by the
 * newest touch segment. The menu bar fragment supplies the page list and shows the idle countdown,
 * which any user interaction restarts and which closes the app when it runs out. Page changes
 * slide a rendered bitmap of the target page over the canvas and only switch the real page once
 * the animation ends.
 */
package biz.welvatra.easyboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.welvatra.Ink.InkDrawingAttributes;
import biz.welvatra.Ink.InkPoint;
import biz.welvatra.Ink.InkStroke;
import biz.welvatra.Ink.WetInkCanvas;
import biz.welvatra.easyboard.Attributes.ToolAttributes;
import biz.welvatra.easyboard.Canvas.BlurCanvas;
import biz.welvatra.easyboard.Canvas.InkCanvas;
import biz.welvatra.easyboard.Canvas.ToolCanvas;
import biz.welvatra.easyboard.Data.Page;
import biz.welvatra.easyboard.Data.PageList;
import biz.welvatra.easyboard.UI.DetailMenuFragment;
import biz.welvatra.easyboard.UI.MenuBarFragment;
import biz.welvatra.easyboard.UI.PageAnimationListener;
import biz.welvatra.easyboard.UI.PageTransitionView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends ImmersiveActivity implements WetInkCanvas.OnWetInkListener, ToolCanvas.OnToolCanvasListener {

    MenuBarFragment menuFrag;
    DetailMenuFragment detailMenuFragment;

    FrameLayout inkCanvasContainer;
    InkCanvas inkCanvas;
    ToolCanvas toolCanvas;
    BlurCanvas blurCanvas;
    WetInkCanvas wetInkCanvas;

    /**
     * Shared with the tool canvas through setAttribute in onCreate and handed out by
     * getToolAttributes, so menu edits are seen by the tool canvas at once; the pen only follows
     * them after updateToolAttribute runs.
     */
    private ToolAttributes toolAttributes = new ToolAttributes();

    /**
     * Rebuilt by updateToolAttribute and passed to the wet ink canvas, which draws new strokes
     * with it.
     */
    InkDrawingAttributes currentPenAttibute;
    FragmentManager manager;

    PageList pageList;

    private Random random = new Random();

    public PageList getPageList() {
        return pageList;
    }

    //WRITE_EXTERNAL_STORAGE指示用フラグ
    private static final int REQUEST_WRITE_STORAGE = 300;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, counts as a denial, so
        // the activity finishes instead of running without storage access.
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // 拒否された時の対応
            if (grantResults.length <= 0  || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                finish();
            }
        }
    }

    public void setAutoExitTime() {
        setAutoExitTime(ConfigVal.getAutoExitTime(getApplicationContext()));
    }

    CountDownTimer timerDoing;
    /**
     * The timing argument indexes ConfigVal.Timing.AutoExitTiming, with 3 meaning no auto exit;
     * any running timer is cancelled first, so at most one countdown is ever live.
     */
    public void setAutoExitTime(int timing) {
        if(timerDoing != null) {
            Log.d("MainActivity", "initialized auto exit timer");
            timerDoing.cancel();
            timerDoing = null;
        }
        if(timing == 3) {
            //自動終了しない場合
        } else {
            Log.d("MainActivity", String.format("AutoExitTiming=%d", ConfigVal.Timing.AutoExitTiming[timing]));
            // Each tick after the remaining time drops below DisplayCloseTimer pushes the
            // remaining milliseconds to the menu bar, and the finish closes the app as if the user
            // had quit.
            timerDoing = new CountDownTimer(ConfigVal.Timing.AutoExitTiming[timing], ConfigVal.Timing.AutoExitTimingInterval) {
                @Override
                public void onTick(long l) {
                    // The countdown on the menu bar only shows in the last five minutes.
                    if(l < ConfigVal.Timing.DisplayCloseTimer) {
                        menuFrag.turnCloseTimer(true);
                        menuFrag.updateCloseTimer(l);
                    }
                }
                @Override
                public void onFinish() {
                    Log.d("MainActivity", "cloaseApp by Close timer");
                    closeApp();
                }
            };
            timerDoing.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A finished board leaves no auto exit countdown behind to close the app later.
        if(timerDoing != null) {
            timerDoing.cancel();
        }
    }

    /**
     * Read from the launch intent extra "executeByMeet"; closeApp uses it to choose between
     * returning to the calling app and ending the process.
     */
    boolean executedByMeet = false;
    /**
     * The model string must match exactly; the check runs from onResume, so it repeats every time
     * the activity comes back to the foreground.
     */
    private void checkDeviceAndExit() {
        //PN-CD701以外の場合はエラーメッセージを表示して終了
        if(!Build.MODEL.equals("PN-CD701")) {
            Log.d("MainActivity", "checkDeviceAndExit Model=" + Build.MODEL);
            Toast.makeText(getBaseContext(), getString(R.string.device_notsupported) + "(Model:" + Build.MODEL + ")", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //外部ストレージ権限の獲得
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The permission request does not block; setup below continues and a refusal is
            // handled later in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
        }

        setContentView(R.layout.activity_main);

        mContentView = findViewById(R.id.fullscreenView);

        //Activity起動用のIntentが存在する場合情報を取り込む
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            executedByMeet = intent.getExtras().getBoolean("executeByMeet");
        }

        //DrawingCanvasの準備
        inkCanvasContainer = findViewById(R.id.canvas);
        //Canvasの層を作る
        inkCanvasContainer.addView(inkCanvas = new InkCanvas(this));
        // Views added later draw on top, so the order gives the saved ink at the bottom, live wet
        // ink above it, then the tool layer, and the blur layer covering everything.
        inkCanvasContainer.addView(wetInkCanvas = new WetInkCanvas(this));
        inkCanvasContainer.addView(toolCanvas = new ToolCanvas(this));
        inkCanvasContainer.addView(blurCanvas = new BlurCanvas(this));
        Log.d("Type", wetInkCanvas.getLayerType() + ":" + inkCanvas.getLayerType());
        Log.d("Type", wetInkCanvas.getLayerType() + ":" + inkCanvas.getLayerType());
        wetInkCanvas.setOnWetInkCanvasListener(MainActivity.this);
        toolCanvas.setOnToolCanvasListener(MainActivity.this);
        toolCanvas.setAttribute(toolAttributes);
        blurCanvas.setCanvas(inkCanvasContainer, inkCanvas);

        currentPenAttibute = new InkDrawingAttributes();
        currentPenAttibute.ignorePressure = true;
        currentPenAttibute.size = 5;

        currentPenAttibute.color = Color.BLUE;
        wetInkCanvas.setInkDrawingAttributes(currentPenAttibute);

        manager = getSupportFragmentManager();
        //menubarとのやり取りを準備
        menuFrag = (MenuBarFragment) manager.findFragmentById(R.id.menubar_Layout);
        //ツール選択時のポップアップメニューとのやり取りを準備
        detailMenuFragment = (DetailMenuFragment) manager.findFragmentById(R.id.detail_menu_layout);
        // The menu bar fragment is found in the layout inflated above and owns the page list, so
        // this lookup must come after setContentView and before anything that reads pageList.
        pageList = menuFrag.getPageList();
        inkCanvas.setCurrentPage(pageList.getCurrentPage());

        //該当端末で自動終了するタイマーが必要な場合カウントダウンタイマーを準備
        setAutoExitTime();

        nextView = findViewById(R.id.animPage);
        nextView.addView(pgTransView = new PageTransitionView(this));
        // -1 marks that no page transition is pending; animPage and its listener reset it to this
        // value.
        nextPage = -1;

        pageIndicator = findViewById(R.id.PageIndicator);
        tvPageNumber = findViewById(R.id.PageIndicatorNum);
        tvPageNumber.setText(Integer.toString(1));

        makeRandomLine();
        // Replaces the default blue pen set above with the colour and thickness chosen in
        // toolAttributes; it needs menuFrag, so it runs last.
        updateToolAttribute();
    }

    public void disableCanvas(boolean isBlur) {
        if(blurCanvas != null) {
            blurCanvas.setBlur(isBlur);
        }
    }
    /**
     * Called after the page list has switched pages, so the ink canvas reloads the current page
     * and redraws.
     */
    public void changeCurrentPage() {
        if(pageList != null) {
            inkCanvas.setCurrentPage(pageList.getCurrentPage());
            inkCanvas.invalidate();
        }
    }
    @Override
    public void onStrokeCollected(InkStroke stroke) {
        inkCanvas.addInkStroke(stroke);
        // Each collected stroke sets the exported flag, which makes the back key ask for
        // confirmation and makes closeApp report 100 to the calling app.
        pageList.setExported(true);
        restartUpdateTimer();
    }
    @Override
    public WetInkCanvas.StrokeStartType onStrokeStart(int pointerId, MotionEvent motionEvent) {
        // The update timer stays stopped while a stroke is being drawn; onStrokeCollected restarts
        // it once the stroke is stored.
        cancelUpdateTimer();
        // A positive pointerId asks the wet ink canvas to treat the touch as an attribute
        // change rather than as a new stroke.
        if(pointerId > 0) {
            return WetInkCanvas.StrokeStartType.STROKE_CHANGE_ATTRIBUTE;
        }
        return WetInkCanvas.StrokeStartType.STROKE;
    }

    /************************************
     *          タイマー関連        *
     *************************************/
    private void restartCloseTimer() {
        menuFrag.turnCloseTimer(false);
        if(timerDoing != null) {
            timerDoing.cancel();
            timerDoing.start();
        }
    }
    private void cancelUpdateTimer() {
        if(timerUpdate != null) {
            timerUpdate.cancel();
        }
    }
    /**
     * Cancelling before starting makes each call begin a fresh countdown instead of stacking a
     * second one.
     */
    private void restartUpdateTimer() {
        //タイマーリスタート
        cancelUpdateTimer();
        if(timerUpdate != null) {
            timerUpdate.start();
        }
    }
    CountDownTimer timerUpdate ;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        restartCloseTimer();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume");
        // Resuming counts as activity, so time spent in the background does not carry over into
        // the countdown.
        restartCloseTimer();
        checkDeviceAndExit();
    }

    @Override
    public boolean onClosePopup() {
        return closeDetailPopup();
    }
    @Override
    public InkDrawingAttributes getInstantDrawingAttribute(MotionEvent motionEvent) {
        // The wet ink canvas gets the result of copy() instead of the shared field, which
        // updateToolAttribute replaces whenever the tool changes.
        return currentPenAttibute.copy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //数字キーから入力モードを決定し、1〜4の範囲に収める
        ConfigVal.InputMode = (keyCode - KeyEvent.KEYCODE_0);
        // keyCode minus KEYCODE_0 maps the digit keys to modes; KEYCODE_1 to
        // KEYCODE_4 give modes 1 to 4. Any other key is clamped, so KEYCODE_0 or a letter never
        // leaves the range 1 to 4.
        if(ConfigVal.InputMode < 1) {
            ConfigVal.InputMode = 1;
        } else if(ConfigVal.InputMode > 4) {
            ConfigVal.InputMode = 4;
        }
        // The mode is set on every key press, and the event is still handed to the superclass, so
        // back and other keys keep their normal handling.
        Log.d("onKeyDown", String.format("InputMode = %d", ConfigVal.InputMode));

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public int getInputMode() {
        return ConfigVal.InputMode;
    }

    /**
     * Runs for each touch action on the tool layer; inkPoints holds the points of the current
     * gesture, with the newest last.
     */
    @Override
    public void onAction(int actionType, int toolType, ArrayList<InkPoint> inkPoints) {
        //ダウン時、ムーブ時後の消しゴム処理
        if(actionType == MotionEvent.ACTION_DOWN || actionType == MotionEvent.ACTION_POINTER_DOWN) {
            //タッチ時からは時間が立って処理される可能性が高いのでここで一旦更新をやめてタイマーをリセット
            cancelUpdateTimer();
        }
        //入力種別が消しゴム、または消しゴムツール選択時
        if(toolType == MotionEvent.TOOL_TYPE_ERASER ||
                toolAttributes.getType() == ToolAttributes.ToolType.ERASER_TYPE) {

            // Only the last two points are tested, so each call erases along the newest segment of
            // the gesture: with 5 points it uses indices 3 and 4, and with 1 point index1 becomes
            // 0, so both ends are the same point and the test covers a single dot.
            int numPoint = inkPoints.size();
            if(numPoint > 0) {
                //消しゴムっぽい感じの入力がある場合は現在の最後の要素と、一つ前の要素の数量で作る線分にあたるInkStrokeを削除
                InkPoint point1, point2;
                //numPoint-2 >= 0の場合はそのまま、0の場合はそのまま、-1の場合は0に変換しておく
                int index1 = numPoint-2 ;
                if(index1 == -1) {
                    index1 = 0;
                }
                point1 = inkPoints.get(index1);
                point2 = inkPoints.get(numPoint - 1);

                //この線分とストロークが交叉しているかをチェックしてから返答を受け取る
                Page cPage = inkCanvas.getCurrentPage();
                // The returned rectangle bounds the strokes that were removed; a width of 0 means
                // nothing was hit, and the cache redraw and invalidate are skipped.
                RectF dirty = cPage.removeStrokeByDotWithLineAndGetUpdateArea(point1, point2, true);
                if(dirty.width() > 0) {
                    cPage.drawCacheStrokes(dirty);
                    inkCanvas.invalidate();
                }
            }
        }
        if(actionType == MotionEvent.ACTION_POINTER_UP || actionType == MotionEvent.ACTION_UP) {
            //ここでタイマー再スタート
            restartUpdateTimer();
        }
    }

    @Override
    public void onBackPressed() {
        // With no strokes added since the flag was last cleared, back falls through to the default
        // behaviour and leaves without a dialog.
        if(pageList.getExported()) {
            menuFrag.showExitConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    /****************************************
     *     各サブポップアップメニューとの連携処理    *
     *****************************************/
    public void showPopup(Point point, ToolAttributes.ToolType toolType, boolean positionTypeCenterCenter) {
        // The point and the positionTypeCenterCenter flag are passed through unchanged; the detail
        // menu fragment decides where the popup lands.
        detailMenuFragment.showPopup(point, toolType, positionTypeCenterCenter);
    }
    public ToolAttributes getToolAttributes() {
        return toolAttributes;
    }
    /**
     * Returns false when the fragment is missing, otherwise whatever closePopup reports, which
     * onClosePopup hands back to the tool canvas.
     */
    public boolean closeDetailPopup() {
        if(detailMenuFragment != null) {
            return detailMenuFragment.closePopup();
        }
        return false;
    }
    /**
     * 設定された属性値をペン属性に反映させる
     */
    public void updateToolAttribute() {
        //属性値をもとに設定値を再設定
        ToolAttributes.ToolType type = toolAttributes.getType();
        menuFrag.updateCurrentTypeBtnImage();
        // Every type whose ordinal is at or below HL_TYPE takes this branch; PEN_TYPE gets its own
        // settings, and every other type in it is set up as a highlighter.
        if(type.ordinal() <= ToolAttributes.ToolType.HL_TYPE.ordinal()) {
            // A new object each time keeps settings from the previous tool, such as the
            // rectangular highlighter tip, from leaking into the pen.
            currentPenAttibute = new InkDrawingAttributes();

            String[] ColorValue;
            int[] ThicknessValue;
            if(type == ToolAttributes.ToolType.PEN_TYPE) {
                currentPenAttibute.ignorePressure = true;
                currentPenAttibute.fitToCurve = true;
                ColorValue = ConfigVal.Attr.PenColor;
                ThicknessValue = ConfigVal.Attr.PenThickness;
            } else {
                currentPenAttibute.ignorePressure = true;
                currentPenAttibute.fitToCurve = false;
                ColorValue = ConfigVal.Attr.HLColor;
                ThicknessValue = ConfigVal.Attr.HLThickness;
                currentPenAttibute.penTip = InkDrawingAttributes.PenTipType.Rectangle;
            }
            // getThickness and getColor are indices into the config arrays for the chosen tool;
            // the colour strings go through Color.parseColor, which throws
            // IllegalArgumentException on a string it cannot read.
            currentPenAttibute.size = ThicknessValue[toolAttributes.getThickness()];
            currentPenAttibute.color = Color.parseColor(ColorValue[toolAttributes.getColor()]);

            wetInkCanvas.setInkDrawingAttributes(currentPenAttibute);
        } else if(type.ordinal() == ToolAttributes.ToolType.ERASER_TYPE.ordinal()) {
            // The eraser does not touch the pen attributes, so switching back to pen or
            // highlighter rebuilds them from toolAttributes.
            toolCanvas.updateEraserThickness();
        }
    }
    public void closeApp() {
        // When started from the meet app, control goes back to that app's launch intent with
        // isSavedNote set to 100 if the exported flag is set and 0 otherwise; any other start
        // finishes every activity in the task and exits the process.
        if(executedByMeet) {
            Intent returnIntent = getPackageManager().getLaunchIntentForPackage("biz.welvatra.meet");
            int isSaved = 0;
            if(pageList.getExported()) {
                isSaved = 100;
            }
            returnIntent.putExtra("isSavedNote", isSaved);
            startActivity(returnIntent);
        } else {
            finishAffinity();
            System.runFinalization();
            System.exit(0);
        }
    }

    FrameLayout nextView;
    PageTransitionView pgTransView;
    /**
     * Holds the zero-based page number the running slide animation is moving to, or -1 when no
     * slide is in progress.
     */
    int nextPage;
    //アニメーションを実行するためにこのViewの中に隠します。
    public void preparePageImage(Bitmap bitmap) {
        pgTransView.setBmpPage(bitmap);
        pgTransView.invalidate();
    }

    RelativeLayout pageIndicator;
    TextView tvPageNumber;
    /**
     * pageNum is zero-based, so page 0 shows as 1.
     */
    public void showPageIndicator(int pageNum) {
        //テキストを現在のページ数に変える
        tvPageNumber.setText(Integer.toString(pageNum + 1));

        //表示をアニメーション付で行う
        pageIndicator.setVisibility(View.VISIBLE);

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(ConfigVal.Timing.PageIndicatorFirstAnimDuration);
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        // Starting the fade out after the fade in's duration makes the two play one after the
        // other, so the indicator fades in, then fades out over the second duration and is hidden
        // when that ends.
        fadeOut.setStartOffset(ConfigVal.Timing.PageIndicatorFirstAnimDuration);
        fadeOut.setDuration(ConfigVal.Timing.PageIndicatorSecondAnimDuration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //終わったら非表示に
                pageIndicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(fadeOut);

        pageIndicator.startAnimation(animationSet);
    }
    public void animPage(boolean goNext) {
        //先に画面の更新処理を済ませる
        if(nextPage != -1) {
            //nextPageになったら実際のpageListのシーケンスの入れ替えを実行
            menuFrag.selectFrame(nextPage);
            nextPage = -1;
        }
        int currentPageNum = pageList.getCurrentPageNum();
        // With 3 pages, going forward from page 2 or back from page 0 has no target, so the
        // indicator just flashes the current number and no slide starts.
        if((goNext && currentPageNum + 1 >= pageList.getPageCount()) || (!goNext && currentPageNum == 0)) {
            //ページの首尾を超えてアニメーションが起こってしまう場合は弾く
            showPageIndicator(currentPageNum);
            return;
        }
        // From page 1 of 3 going forward, nextPage becomes 2 and the label reads 3.
        nextPage = goNext ? currentPageNum + 1 : currentPageNum - 1;
        tvPageNumber.setText(Integer.toString(nextPage + 1)); //nextPageが取っているので+1して指定
        //先に次のページを表示できるようにするための画像を作成し、変数に格納する

        int fromYDelta = goNext ? ConfigVal.LayoutPos.PageTransCurrentPos : ConfigVal.LayoutPos.PageTransNextPos;
        int toYDelta = goNext ? ConfigVal.LayoutPos.PageTransNextPos : ConfigVal.LayoutPos.PageTransCurrentPos;
        // The target page is rendered to a bitmap at the canvas size, so the sliding view can show
        // it before the page list actually switches.
        Bitmap bmp = pageList.getPage(currentPageNum + (goNext ? 1 : -1)).renderBmp(inkCanvas.getCanvasSize());
        Log.d("Main", String.format("animPage currentPageNum = %d, isNext = %b, bmp != null is %b", pageList.getCurrentPageNum(), goNext, bmp != null));
        preparePageImage(bmp);

        //前の画面と入れ替え可能な新しい画面をアニメーションさせる
        TranslateAnimation nextViewAnim
                = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, fromYDelta,
                Animation.ABSOLUTE, 0f);
        nextViewAnim.setDuration(ConfigVal.Timing.PageTransAnimDuration);
        // The listener is built with nextPage as it is now, so onAnimationEnd selects this slide's
        // target even if a later call has already changed or reset the field.
        nextViewAnim.setAnimationListener(new PageAnimationListener(nextPage) {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //ここで移動先をシーケンスに表示上反映させ、表示されている旧画面を消す
                //まず何ページ目にいけばいいのかを得る
                menuFrag.selectFrame(super.getNextPageNum());
                //次ページ画面表示を消す(右ページ目にいるのにも関わらず両者が表示されているので消す)
                nextView.setVisibility(View.INVISIBLE);
                nextPage = -1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //旧表示画面をずらしていくアニメーション
        TranslateAnimation crtReplaceAnim =
                new TranslateAnimation(Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, toYDelta);
        crtReplaceAnim.setDuration(ConfigVal.Timing.PageTransAnimDuration);

        Log.d("Main","animPage");
        // The next page view moves from fromYDelta to its resting place while the ink canvas moves
        // from its place to toYDelta, both over PageTransAnimDuration, so the two travel together.
        nextView.setVisibility(View.VISIBLE);
        inkCanvas.startAnimation(crtReplaceAnim);
        pgTransView.startAnimation(nextViewAnim);

        // The indicator shows the target page during the slide, not the page being left.
        showPageIndicator(nextPage);
    }
    //コントロールポイント描写の切り替え用メソッド
    public boolean getDrawingControlPoint() {
        return wetInkCanvas.getDrawingControlPoint();
    }
    /**
     * Passes the flag to the wet ink canvas and shows a short toast naming the new state.
     */
    public void setDrawingControlPoint(boolean draw) {
        wetInkCanvas.setDrawingControlPoint(draw);
        String message = (draw ? "Turn on":"Turn off") + " drawing Control Point";
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void makeRandomLine() {
    }
}
