/*
 * A stand-in for the face-point server that BitmapUploader posts photos to (the vendor's landmark
 * service, not to be had). It serves on 127.0.0.1 at a free port and answers any POST: it reads
 * the multipart upload (one part, a JPEG), decodes it, and looks for the face: the bounding box of
 * the largest 4-connected area of skin-toned pixels (red over 95 and at least 16 above green and
 * blue, green over 40, blue over 20), if it covers at least 1/100 of the picture. It replies in the
 * format BitmapUploader parses: space-separated integers, here 40 of them (face box l,t,r,b; four
 * points per eye as left, top, right, bottom; six outer-lip points; four inner-lip points), the
 * points placed in proportion to the box as the app's own fallback places them from a face box. A
 * picture with no face gets an empty answer, which BitmapUploader reads as no points; an upload it
 * cannot decode gets 400 and no points. Tests start it with start(), which points BitmapUploader at
 * it; as a program it serves until stopped and prints the setting that points BitmapUploader at it.
 */
package facepoints;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class FacePointServer {
    /** The system property BitmapUploader reads its URL from. */
    public static final String URL_PROPERTY = "bitmapuploader.url";

    private final HttpServer server;

    private FacePointServer(HttpServer server) {
        this.server = server;
    }

    public static FacePointServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", FacePointServer::answer);
        server.start();
        FacePointServer started = new FacePointServer(server);
        System.setProperty(URL_PROPERTY, started.url());
        return started;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/regservice";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        BufferedImage image = null;
        if (type != null && type.contains("boundary=")) {
            byte[] jpeg = firstPart(body, type.substring(type.indexOf("boundary=") + 9));
            image = jpeg == null ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
        }
        int[] box = image == null ? null : faceBox(image);
        byte[] reply = box == null ? new byte[0] : points(box).getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(image == null ? 400 : 200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The body of the first part: after its blank line, up to the CRLF before the next boundary. */
    private static byte[] firstPart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("--" + boundary));
        int end = text.indexOf("\r\n--" + boundary, start);
        if (start < 0 || end < 0) {
            return null;
        }
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The bounding box l,t,r,b of the largest area of skin-toned pixels, or null if it is too small. */
    static int[] faceBox(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        boolean[] skin = new boolean[w * h];
        for (int i = 0; i < skin.length; i++) {
            int c = image.getRGB(i % w, i / w), r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
            skin[i] = r > 95 && g > 40 && b > 20 && r - g > 15 && r - b > 15;
        }
        int[] best = null, stack = new int[w * h];
        int bestArea = w * h / 100 - 1;
        for (int i = 0; i < skin.length; i++) {
            if (!skin[i]) {
                continue;
            }
            int[] box = {w, h, 0, 0};
            int n = 0, area = 0;
            skin[i] = false;
            stack[n++] = i;
            while (n > 0) {
                int p = stack[--n], x = p % w, y = p / w;
                area++;
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x + 1);
                box[3] = Math.max(box[3], y + 1);
                for (int q : new int[] {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, p - w, p + w}) {
                    if (q >= 0 && q < skin.length && skin[q]) {
                        skin[q] = false;
                        stack[n++] = q;
                    }
                }
            }
            if (area > bestArea) {
                bestArea = area;
                best = box;
            }
        }
        return best;
    }

    /** The face box and the feature points in proportion to it (eyes, outer lip, closed inner lip). */
    static String points(int[] box) {
        float l = box[0], t = box[1], fw = box[2] - l, fh = box[3] - t;
        float ey = t + fh * 0.33f, ew = fw * 0.14f, eh = fh * 0.035f, lx = l + fw * 0.19f, rx = l + fw * 0.81f;
        float mx = l + fw / 2, my = t + fh * 0.85f, mw = fw * 0.25f, mh = fh * 0.07f;
        float[] v = {
                l, t, box[2], box[3],
                lx - ew, ey, lx, ey - eh, lx + ew, ey, lx, ey + eh,
                rx - ew, ey, rx, ey - eh, rx + ew, ey, rx, ey + eh,
                mx - mw, my, mx - mw / 2, my - mh, mx, my - mh, mx + mw / 2, my - mh, mx + mw, my, mx, my + mh,
                mx - mw, my, mx, my, mx + mw, my, mx, my,
        };
        StringBuilder sb = new StringBuilder();
        for (float f : v) {
            sb.append(sb.length() == 0 ? "" : " ").append(Math.round(f));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        FacePointServer server = start();
        System.out.println("-D" + URL_PROPERTY + "=" + server.url());
    }
}
