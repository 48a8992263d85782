/*
 * A stand-in for the face-point server that BitmapUploader posts photos to (the vendor's landmark
 * service, not to be had). It serves on 127.0.0.1 at a free port and answers any POST: it reads
 * the multipart upload (one part, a JPEG), decodes the JPEG to learn its size, and replies in the
 * format BitmapUploader parses: space-separated integers, here 40 of them (face box l,t,r,b; four
 * points per eye as left, top, right, bottom; six outer-lip points; four inner-lip points). It
 * finds no landmarks: the face is a centred box of 3:4 shape, 6/10 of the image wide (at most 8/10
 * of its height), and the points sit at fixed places in that box. An upload it cannot decode gets
 * 400 and no points. Tests start it with start(); as a program it serves until stopped and prints
 * the setting that points BitmapUploader at it.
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
        return new FacePointServer(server);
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
        byte[] reply = image == null ? new byte[0]
                : points(image.getWidth(), image.getHeight()).getBytes(StandardCharsets.US_ASCII);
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

    /** The face box and feature points for an image of w x h pixels. */
    static String points(int w, int h) {
        float fw = w * 0.6f, fh = fw * 4 / 3;
        if (fh > h * 0.8f) {
            fh = h * 0.8f;
            fw = fh * 3 / 4;
        }
        float l = (w - fw) / 2, t = (h - fh) / 2;
        float ey = t + fh * 0.4f, ew = fw * 0.1f, eh = fh * 0.03f;
        float mx = l + fw / 2, my = t + fh * 0.78f, mw = fw * 0.15f, mh = fh * 0.04f;
        float[] v = {
                l, t, l + fw, t + fh,
                l + fw * 0.3f - ew, ey, l + fw * 0.3f, ey - eh, l + fw * 0.3f + ew, ey, l + fw * 0.3f, ey + eh,
                l + fw * 0.7f - ew, ey, l + fw * 0.7f, ey - eh, l + fw * 0.7f + ew, ey, l + fw * 0.7f, ey + eh,
                mx - mw, my, mx - mw / 2, my - mh, mx, my - mh / 2, mx + mw / 2, my - mh, mx + mw, my, mx, my + mh * 1.5f,
                mx - mw * 0.7f, my, mx, my - mh / 4, mx + mw * 0.7f, my, mx, my + mh / 4,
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
