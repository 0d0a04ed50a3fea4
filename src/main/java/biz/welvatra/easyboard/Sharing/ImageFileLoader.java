/*
 * Serves five fixed JPEG files from the external storage root as pages for ImageRetriever,
 * returning their raw file bytes unchanged and reading sizes from the image headers. setObject
 * ignores its argument, so the page set never changes after construction.
 */
package biz.welvatra.easyboard.Sharing;

import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ImageFileLoader implements ImageRetriever {
    private List<String> _imageList;

    ImageFileLoader() {
        _imageList = new ArrayList<>();

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String test1Path = path + "test1.jpg";
        String test2Path = path + "test2.jpg";
        String test3Path = path + "test3.jpg";
        String test4Path = path + "test4.jpg";
        String test5Path = path + "test5.jpg";

        // List index equals page number, so valid pages are 0 to 4; any other number makes
        // List.get throw IndexOutOfBoundsException.
        _imageList.add(0, test1Path);
        _imageList.add(1, test2Path);
        _imageList.add(2, test3Path);
        _imageList.add(3, test4Path);
        _imageList.add(4, test5Path);
    }

    public void setObject(Object object) {

    }

    public byte[] getImage(int pageNumber) {
        return loadImage(_imageList.get(pageNumber));
    }

    public int getImageWidth(int pageNumber) {
        return getImageWidth(_imageList.get(pageNumber));
    }

    public int getImageHeight(int pageNumber) {
        return getImageHeight(_imageList.get(pageNumber));
    }

    public int getImageCount() {
        return _imageList.size();
    }

    /**
     * Returns null instead of throwing when the file is missing or unreadable.
     */
    public static byte[] loadImage(String imagePath) {
        byte[] image = null;
        try {
            image = Files.readAllBytes(Paths.get(imagePath));
        } catch (IOException e) {
            image = null;
        }
        return image;
    }

    private static int getImageWidth(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header and allocates no pixels; outWidth is -1 when the file cannot be
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath(), options);
        return options.outWidth;
    }

    private static int getImageHeight(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Same bounds-only decode as getImageWidth, reading outHeight instead.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(imagePath).getAbsolutePath(), options);
        return options.outHeight;
    }
}
