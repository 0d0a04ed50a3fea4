/*
 * Gives board tests a MainActivity on a 1920x1080 landscape mdpi screen under Robolectric, plus
 * helpers that act through real views and touch events. Before each test the @Before hook grants
 * storage permission; a startBoard variant then builds and sets up the activity and drains the
 * main looper, and only from then on are the activity and controller fields set. Touch helpers
 * build MotionEvents and dispatch them through the activity, idling after each gesture so that
 * posted work runs before assertions. Inspection helpers read a page's strokes by reflection and
 * render views or drawables into bitmaps to sample colours.
 */
package biz.welvatra.easyboard;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import biz.welvatra.Ink.InkStroke;
import biz.welvatra.Ink.InkStrokeContainer;

import biz.welvatra.easyboard.Data.Page;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the board as its host does and drives it through its views, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public abstract class BoardTestBase {
    /**
     * Package that the board's closing intent is matched against in savedNoteSentToMeet.
     */
    protected static final String MEET_PACKAGE = "biz.welvatra.meet";

    protected Application app;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so the board always starts with the storage permission already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected MainActivity startBoard() {
        return startBoard(new Intent(app, MainActivity.class));
    }

    /** Starts the board as the meet app does; closing it then starts the meet app. */
    protected MainActivity startBoardFromMeet() {
        ComponentName meet = new ComponentName(MEET_PACKAGE, MEET_PACKAGE + ".MainActivity");
        // Registers a launcher activity for the meet package with the shadow package manager, so
        // that intents aimed at that package resolve in the test.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(meet);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(meet, filter);
        // The executeByMeet extra is what marks this start as coming from the meet app.
        return startBoard(new Intent(app, MainActivity.class).putExtra("executeByMeet", true));
    }

    private MainActivity startBoard(Intent intent) {
        // setup moves the activity from creation through resume to visible; the idle call then
        // runs the work it posted.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** The isSavedNote that the board handed to the meet app, or -1 when it did not start it. */
    protected int savedNoteSentToMeet() {
        // Each call consumes one started intent, so this drains them in order, skipping any intent
        // not aimed at the meet package; a second call only sees later starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !MEET_PACKAGE.equals(started.getPackage())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started == null ? -1 : started.getIntExtra("isSavedNote", -1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Idles the main looper until the condition holds, for background work such as uploads. */
    protected static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds of wall time without failing, leaving the caller's own
        // assertion to report the missing result.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The sleep lets background threads progress between drains of the looper.
            Thread.sleep(20);
        }
        idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        // performClick runs the click listener directly, without touch events; idle then runs what
        // the listener posted.
        view(id).performClick();
        idle();
    }

    /** Drags through the points on the board, each move carrying its point as a sample. */
    protected void drag(int toolType, float[]... points) {
        // All events of the gesture share one down time, which ties them into a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, toolType, points[0], false);
        for (int i = 1; i < points.length; i++) {
            // Each move also carries its point as one batched history sample; the down and up
            // events carry none.
            touch(down, MotionEvent.ACTION_MOVE, toolType, points[i], true);
        }
        touch(down, MotionEvent.ACTION_UP, toolType, points[points.length - 1], false);
        idle();
    }

    protected void draw(float[]... points) {
        drag(MotionEvent.TOOL_TYPE_FINGER, points);
    }

    /** Points every 10 px on the line from (x1, y1) to (x2, y2). */
    protected static float[][] line(float x1, float y1, float x2, float y2) {
        // The step is the length divided by the whole number of 10 px spans, so it is at least 10;
        // for example, from 600 to 1000 gives n = 41 points at 600, 610, ..., 1000, and a 20 px
        // line gives 3 points.
        int n = (int) (Math.hypot(x2 - x1, y2 - y1) / 10) + 1;
        float[][] points = new float[n][];
        for (int i = 0; i < n; i++) {
            points[i] = new float[] {x1 + (x2 - x1) * i / (n - 1), y1 + (y2 - y1) * i / (n - 1)};
        }
        return points;
    }

    protected void touch(long downTime, int action, int toolType, float[] point, boolean withSample) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[0].toolType = toolType;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = point[0];
        coords[0].y = point[1];
        coords[0].pressure = 1;
        coords[0].size = 1;
        long time = SystemClock.uptimeMillis();
        // One pointer, no meta or button state, precision 1, device id 0, and zero edge flags,
        // source and flags; pressure and size are fixed at 1.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        if (withSample) {
            // addBatch moves the current coordinates into history and sets the same ones again, so
            // the history sample equals the event's point.
            event.addBatch(time, coords, 0);
        }
        activity.dispatchTouchEvent(event);
        // obtain takes events from a pool, so the event is recycled after dispatch and must not be
        // kept afterwards.
        event.recycle();
    }

    protected Page currentPage() {
        return activity.getPageList().getCurrentPage();
    }

    /** The strokes that a page holds. */
    protected static List<InkStroke> strokes(Page page) {
        try {
            // Reads Page's private strokeContainer field by name, so renaming that field breaks
            // every test that uses this; a reflection failure fails the test as an AssertionError.
            Field container = Page.class.getDeclaredField("strokeContainer");
            container.setAccessible(true);
            return ((InkStrokeContainer) container.get(page)).getInkStrokes();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The colour that a view draws at (x, y) of its own area. */
    protected static int pixel(View view, int x, int y) {
        // Draws the whole view into a new bitmap on each call; the view must already be laid out,
        // since createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Asserts two colours alike, but for the rounding of translucent pixels. */
    protected static void assertSameColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Compares each 8-bit channel, from blue up to alpha, allowing a difference of 2:
            // 0x80FF0000 and 0x81FE0000 pass, but 0x80FF0000 and 0x80FC0000 fail on red.
            if (Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) > 2) {
                throw new AssertionError(String.format("expected #%08x but was #%08x", expected, actual));
            }
        }
    }

    /** The colour of a menu button image's band. */
    protected static int bandColor(View button) {
        Drawable background = button.getBackground();
        // Renders the background at 16x16 and samples (8, 14), near the bottom edge, where the
        // band lies.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        background.setBounds(0, 0, 16, 16);
        background.draw(new Canvas(bitmap));
        return bitmap.getPixel(8, 14);
    }
}
