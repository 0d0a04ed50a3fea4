/*
 * Writes a PDF in which each page shows one JPEG image from the inherited image loader, sized from
 * a page width and height in millimetres and an orientation flag. exportPdf writes every object in
 * a fixed numbering: 1 is the catalog, 2 the page tree, four objects per page from 3 up, then an
 * info dictionary. While writing, it adds up the byte counts returned by the write helpers and
 * records each object's start offset. The cross-reference table and startxref are built from those
 * offsets. save simply delegates to exportPdf.
 */
package biz.welvatra.easyboard.Sharing;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class PdfSimpleImpl extends BitmapImageLoader implements PdfInterface {
	// A4サイズ definitions
	private int _width;
	private int _height;
	/**
	 * True means portrait; false makes exportPdf swap width and height and fit the image as a 16:9
	 * band.
	 */
	private boolean _orientation;

	public PdfSimpleImpl() {
		_width = 210;
		_height = 297;
		_orientation = true;
	}

	/* (非 Javadoc)
	 * @see PdfInterface#getWidth()
	 */
	public int getWidth() {
		return _width;
	}

	/* (非 Javadoc)
	 * @see PdfInterface#setWidth(int)
	 */
	public void setWidth(int width) {
		_width = width;
	}

	/* (非 Javadoc)
	 * @see PdfInterface#getHeight()
	 */
	public int getHeight() {
		return _height;
	}

	/* (非 Javadoc)
	 * @see PdfInterface#setHeight(int)
	 */
	public void setHeight(int height) {
		_height = height;
	}

	/* (非 Javadoc)
	 * @see PdfInterface#getOrientation()
	 */
	public boolean getOrientation() {
		return _orientation;
	}

	/* (非 Javadoc)
	 * @see PdfInterface#setOrientation(boolean)
	 */
	public void setOrientation(boolean orientation) {
		this._orientation = orientation;
	}
	public boolean save(String savePath) {
		return exportPdf(savePath);
	}
	public long write(BufferedOutputStream bos, String str)
		throws IOException {
		// Uses the platform default charset; every string written here is ASCII, so the returned
		// count matches the bytes on disk.
		return write(bos, str.getBytes());
	}
	public long write(BufferedOutputStream bos, byte [] buf)
		throws IOException {
		bos.write(buf);
		// The returned length is what exportPdf adds to its running offset, so every byte must go
		// through these helpers for the xref offsets to stay correct.
		return buf.length;
	}
	public boolean exportPdf(String savePath) {
		int width = getWidth();
		int height = getHeight();
		boolean orientation = getOrientation();
		String time = getCurrentTime();
		int pageCount = getImageCount();
		// A null savePath throws NullPointerException here instead of returning false.
		if (savePath.isEmpty()) {
			return false;
		}
		LinkedList<Long> offsetList = new LinkedList<Long>();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savePath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			long offset = 0;
			offset += write(bos, "%PDF-1.7" + "\r\n");
			// The header is 10 bytes, so object 1 is recorded at offset 10.
			offsetList.add(offset);
			offset += write(bos, "1 0 obj" + "\r\n");
			offset += write(bos, "<<" + "\r\n");
			offset += write(bos, " /Pages 2 0 R" + "\r\n");
			offset += write(bos, " /Type /Catalog" + "\r\n");
			offset += write(bos, ">>" + "\r\n");
			offset += write(bos, "endobj" + "\r\n");
			offsetList.add(offset);
			// アウトライン、スレッドは記録しない
			offset += write(bos, "2 0 obj" + "\r\n");
			offset += write(bos, "<<" + "\r\n");
			// With zero images this writes /Count 0 and an empty /Kids, skips the page loop, and
			// makes the info dictionary object 3.
			offset += write(bos, String.format(" /Count %d", pageCount) + "\r\n");
			String kids = "";
			for (int i = 0; i < pageCount; i++) {
				// Page i's page object is number 4i+3; for two pages kids is " 3 0 R 7 0 R".
				kids += String.format(" %d 0 R", (i * 4) + 3);
			}
			offset += write(bos, String.format(" /Kids [ %s ]", kids) + "\r\n");
			offset += write(bos, " /Type /Pages" + "\r\n");
			offset += write(bos, ">>" + "\r\n");
			offset += write(bos, "endobj" + "\r\n");
			for (int i = 0; i < pageCount; i++) {
				// Offsets are added in object-number order, which is the order the xref entries
				// must follow.
				offsetList.add(offset);
				offset += write(bos, String.format("%d 0 obj", (i * 4) + 3) + "\r\n");
				offset += write(bos, "<<" + "\r\n");
				offset += write(bos, String.format(" /Contents [ %d 0 R ]", (i * 4) + 5) + "\r\n");
				// millimetres to points
				float point = 2.8346465f;
				double w = width * point;
				double h = height * point;
				// landscape when orientation is false
				if (orientation == false) {
					double tmp = w;
					w = h;
					h = tmp;
				}
				double imageWidth;
				double imageHeight;
				if (orientation == false) {
					// Landscape example for A4: w is 841.89 and h is 595.28, so imageWidth is
					// 1122.52 units and imageHeight is 631.42, leaving an unfilled band above and
					// below.
					imageWidth = w / 0.75;
					imageHeight = imageWidth * 9/16;
				} else {
					imageHeight = h / 0.75;
					imageWidth = w / 0.75;
				}
				double imageX = 0;
				// Centres the image vertically. In portrait this equals h/0.75, so the image fills
				// the page; in the landscape example it gives 631.42 + 81.15 = 712.57.
				double imageY = imageHeight + (((h / 0.75) - imageHeight) / 2);
				int imageWidthForCurrent = getImageWidth(i);
				int imageHeightForCurrent = getImageHeight(i);
				byte[] image = getImage(i);
				offset += write(bos, String.format(Locale.US, " /CropBox [ 0.0 0.0 %1$.5f %2$.5f ]", w, h) + "\r\n");
				offset += write(bos, String.format(Locale.US, " /MediaBox [ 0.0 0.0 %1$.5f %2$.5f ]", w, h) + "\r\n");
				offset += write(bos, " /Parent 2 0 R" + "\r\n");
				offset += write(bos, String.format(" /Resources %d 0 R", (i * 4) + 6) + "\r\n");
				offset += write(bos, " /Rotate 0" + "\r\n");
				offset += write(bos, " /Type /Page" + "\r\n");
				offset += write(bos, ">>" + "\r\n");
				offset += write(bos, "endobj" + "\r\n");
				offsetList.add(offset);
				offset += write(bos, String.format("%d 0 obj", (i * 4) + 3 + 1) + "\r\n");
				offset += write(bos, "<<" + "\r\n");
				offset += write(bos, " /BitsPerComponent 8" + "\r\n");
				offset += write(bos, " /ColorSpace /DeviceRGB" + "\r\n");
				// The bytes are embedded as-is under DCTDecode, so getImage(i) must return JPEG
				// data; /Width and /Height come from the loader, not from the stream.
				offset += write(bos, " /Filter /DCTDecode" + "\r\n");
				offset += write(bos, String.format(" /Height %d", imageHeightForCurrent) + "\r\n");
				offset += write(bos, String.format(" /Length %d", image.length) + "\r\n");
				offset += write(bos, " /Subtype /Image" + "\r\n");
				offset += write(bos, " /Type /XObject" + "\r\n");
				offset += write(bos, String.format(" /Width %d", imageWidthForCurrent) + "\r\n");
				offset += write(bos, ">>" + "\r\n");
				offset += write(bos, "" + "\r\n");
				offset += write(bos, "stream" + "\r\n");
				offset += write(bos, image);
				offset += write(bos, "" + "\r\n");
				offset += write(bos, "endstream" + "\r\n");
				offset += write(bos, "endobj" + "\r\n");
				String preStream = "";
				// This matrix scales by 0.75, flips the y axis and moves the origin to the top
				// edge, so one stream unit is 0.75 pt and y grows downward; the page then spans
				// w/0.75 by h/0.75 units.
				preStream += String.format(Locale.US, "%1$.6f 0.000000 0.000000 -%2$.6f 0.000000 %3$.6f cm", 0.75, 0.75, h) + "\r\n";
				preStream += "q" + "\r\n";
				preStream += "q" + "\r\n";
				preStream += "1.000000 0.000000 0.000000 1.000000 0.000000 0.000000 cm" + "\r\n";
				preStream += "0.000000 0.000000 m" + "\r\n";
				preStream += String.format(Locale.US, "0.000000 %1$.6f l", h / 0.75) + "\r\n";
				preStream += String.format(Locale.US, "%1$.6f %2$.6f l", w / 0.75, h / 0.75) + "\r\n";
				preStream += String.format(Locale.US, "%1$.6f 0.000000 l", w / 0.75) + "\r\n";
				preStream += "h" + "\r\n";
				// Clips to the page rectangle built above using the even-odd rule, without
				// painting it.
				preStream += "W* n" + "\r\n";
				preStream += "q" + "\r\n";
				// The negative height undoes the downward y axis, so the unit-square image is
				// drawn upright with its top at imageY minus imageHeight.
				preStream += String.format(Locale.US, "%1$.6f 0.000000 0.000000 -%2$.6f %3$.6f %4$.6f cm", imageWidth, imageHeight, imageX, imageY) + "\r\n";
				preStream += "/Image1 Do" + "\r\n";
				preStream += "Q" + "\r\n";
				preStream += "Q" + "\r\n";
				// The three Q operators balance the three q operators, restoring the graphics
				// state.
				preStream += "Q" + "\r\n";
				offsetList.add(offset);
				offset += write(bos, String.format("%d 0 obj", (i * 4) + 5) + "\r\n");
				offset += write(bos, "<<" + "\r\n");
				offset += write(bos, String.format(" /Length %d", preStream.length()) + "\r\n");
				offset += write(bos, ">>" + "\r\n");
				offset += write(bos, "stream" + "\r\n");
				offset += write(bos, preStream);
				offset += write(bos, "endstream" + "\r\n");
				offset += write(bos, "endobj" + "\r\n");
				offsetList.add(offset);
				offset += write(bos, String.format("%d 0 obj", (i * 4) + 6) + "\r\n");
				offset += write(bos, "<<" + "\r\n");
				offset += write(bos, " /XObject <<" + "\r\n");
				// Binds the name used by "/Image1 Do" to this page's image object, 4i+4.
				offset += write(bos, String.format(" /Image1 %d 0 R", (i * 4) + 4) + "\r\n");
				offset += write(bos, ">>" + "\r\n");
				offset += write(bos, ">>" + "\r\n");
				offset += write(bos, "endobj" + "\r\n");
			}
			offsetList.add(offset);
			// The info dictionary takes the next free number after the last page's resources
			// object, 4i+6.
			int resourceCount = (pageCount * 4) + 3;
			offset += write(bos, String.format("%d 0 obj", resourceCount) + "\r\n");
			offset += write(bos, "<<" + "\r\n");
			offset += write(bos, String.format(" /Author (%s)", "anonymous") + "\r\n");
			offset += write(bos, String.format(" /CreationDate %s", time) + "\r\n");
			offset += write(bos, String.format(" /ModDate %s", time) + "\r\n");
			offset += write(bos, " /Producer (EditoWhiteBoard Export Routine)" + "\r\n");
			offset += write(bos, " /Title (EditoWhiteBoard Printing Routine)" + "\r\n");
			offset += write(bos, ">>" + "\r\n");
			offset += write(bos, "endobj" + "\r\n");
			// offset now points at the start of the xref table
			write(bos, "xref" + "\r\n");
			write(bos, String.format("0 %d", offsetList.size() + 1) + "\r\n");
			// Each xref line is exactly 20 bytes: a 10-digit offset, a 5-digit generation, a type
			// letter and CRLF. Object 0 is the free-list head with generation 65535.
			write(bos, String.format("%1$010d %2$05d f", 0, 65535) + "\r\n");
			for (Iterator<Long> i = offsetList.iterator(); i.hasNext();) {
				write(bos, String.format("%1$010d %2$05d n", i.next(), 0) + "\r\n");
			}
			write(bos, "trailer" + "\r\n");
			write(bos, "<<" + "\r\n");
			// The list holds one offset per object from 1 upward, so its size equals the info
			// object's number; for one page this is 7.
			write(bos, String.format(" /Info %d 0 R ", offsetList.size()) + "\r\n");
			write(bos, " /Root 1 0 R" + "\r\n");
			write(bos, String.format(" /Size %d", offsetList.size() + 1) + "\r\n");
			write(bos, ">>" + "\r\n");
			write(bos, "startxref" + "\r\n");
			write(bos, String.format("%d", offset) + "\r\n");
			write(bos, "%%EOF" + "\r\n");
			// Closing the buffered stream flushes its remaining bytes to the file.
			bos.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) { try { fos.close(); } catch(IOException ignored) {} }
		}
		// An empty path or an IOException gives false; the file stream is closed either way.
		return true;
	}
	/**
	 * Builds a PDF date string: "(D:" followed by yyyyMMddHHmmss, a numeric zone offset such as
	 * +0900 for the default time zone, and ")".
	 */
	private String getCurrentTime() {
		Date date = new Date();
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssZ");
		sdf.setTimeZone(TimeZone.getDefault());
		String time = "(D:";
		time += sdf.format(date);
		time += ")";
		return time;
	}
}
