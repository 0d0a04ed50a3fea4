package biz.welvatra.easyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import shareserver.ShareServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts MainActivity on the board's 1920x1080 landscape screen, with the
 * share server stand-in as its share server. Run by mvn -q test -Dtest=BoardStart; it saves the
 * window as target/board-start.png and prints that path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class BoardStart {
    @Test
    public void start() throws Exception {
        ShareServer shareServer = new ShareServer();
        // Stored before the activity is built, and commit writes at once, so MainActivity sees the
        // address when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigVal.Key.SharedPref, 0).edit()
                .putString(ConfigVal.Key.SharingServerAddress, shareServer.getAddress()).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted work so the window is laid out and drawn in its final state.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window was not laid out and has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory, which under mvn is the module directory.
        File png = new File("target/board-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("EasyBoard started, window saved to " + png);
    }
}
