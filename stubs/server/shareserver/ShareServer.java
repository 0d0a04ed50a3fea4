/*
 * Stand-in for the share server (PdfShareWeb), which can't be had here: a small HTTP server on
 * 127.0.0.1 at a port that it picks. POST uploader.jsp stores the multipart file that the board
 * sends and answers with an X-QRCode header: the URL of a PNG QR code (made with zxing) that
 * encodes the stored file's download URL. GET update.jsp?fileName=NAME answers with the same
 * header for a stored file and 404 otherwise.
 */
package shareserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class ShareServer {
    private static final String BASE = "/PdfShareWeb-0.0.6";
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public ShareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE + "/uploader.jsp", this::upload);
        server.createContext(BASE + "/update.jsp", this::update);
        server.createContext(BASE + "/qr/", this::qrCode);
        server.createContext(BASE + "/files/", this::download);
        server.start();
    }

    /** The address that the SharingServerAddress setting takes. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        // one char per byte, so that indices in the text are indices in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int nameStart = text.indexOf("filename=\"") + "filename=\"".length();
        String name = text.substring(nameStart, text.indexOf('"', nameStart));
        int dataStart = text.indexOf("\r\n\r\n", nameStart) + 4;
        int dataEnd = text.indexOf("\r\n" + boundary, dataStart);
        files.put(name, Arrays.copyOfRange(body, dataStart, dataEnd));
        answerWithQrCode(exchange, name);
    }

    private void update(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String name = query == null ? "" : query.substring(query.indexOf("fileName=") + "fileName=".length());
        if (files.containsKey(name)) {
            answerWithQrCode(exchange, name);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerWithQrCode(HttpExchange exchange, String name) throws IOException {
        exchange.getResponseHeaders().set("X-QRCode", getAddress() + BASE + "/qr/" + name + ".png");
        send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private void qrCode(HttpExchange exchange) throws IOException {
        String name = lastSegment(exchange).replaceFirst("\\.png$", "");
        if (!files.containsKey(name)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(getAddress() + BASE + "/files/" + name, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] file = files.get(lastSegment(exchange));
        if (file == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/pdf", file);
        }
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
