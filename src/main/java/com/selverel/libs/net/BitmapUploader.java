/*
 * Sends a bitmap to a remote service as a JPEG in a multipart POST and turns the reply, a line of
 * space-separated integers, into an int array. analyze is the entry point: it shrinks images wider
 * than 500 pixels before sending and scales the returned numbers back up by the same factor, so
 * they match the caller's bitmap. The instance side holds connection fields that refresh rebuilds
 * under a lock, and getInstance refreshes the shared instance when it is created and again
 * whenever stale is set.
 */
package com.selverel.libs.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.selverel.libs.util.BitmapUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapUploader {

    public static BitmapUploader instance = null;

    /**
     * refresh leaves stale unchanged when it has no host, and stale starts true, so every call
     * refreshes again until a refresh sets stale to false.
     */
    public static BitmapUploader getInstance() {
        if (instance == null) {
            instance = new BitmapUploader();
            instance.refresh();
        }
        if (instance.stale) {
            instance.refresh();
        }
        return instance;
    }

    public String sessionId = null;

    public String[] tags = null;

    public boolean stale = true;

    public InputStream stream = null;

    public boolean connecting = true;


    /**
     * Concatenates all lines with their line breaks dropped, so a multi-line reply becomes one
     * string; an IOException while reading gives null rather than a partial result.
     */
    private static String readAll(InputStream input) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder sb = new StringBuilder();
        String read = null;

        try {
            while ((read = reader.readLine()) != null) {
                sb.append(read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sb = null;
        }

        return sb != null ? sb.toString() : null;
    }

    public String host;

    public String apiUrl;

    private boolean refresh() {
        boolean connected = false;

        synchronized (this) {
            connecting = true;
            host = null;
            apiUrl = null;
            host = null;
            if (host == null) {
                connecting = false;
            } else {
                apiUrl = "http://" + host + "/api";
                connecting = false;
                if (apiUrl != null) {
                    connected = true;
                    stale = false;
                } else {
                    stale = true;
                }
            }
        }

        return connected;
    }

    /**
     * Returns the whole response body as one string, or null when anything fails, including a 60
     * second connect or read timeout or an error status, since HttpURLConnection.getInputStream
     * throws for those.
     */
    private static String postBitmap(Bitmap bmp, String regUrl) {
        String line = null;
        HttpURLConnection urlConnection = null;
        DataOutputStream dos = null;
        try {
            URL url = new URL(regUrl);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary string delimits the single form part named files; the body is the
            // opening boundary, the part header, a blank line, the JPEG bytes at quality 90
            // written straight into the request stream, and the closing boundary with its trailing
            // dashes.
            String boundary = "*****";
            urlConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            dos = new DataOutputStream(urlConnection
                    .getOutputStream());
            dos.writeBytes("--" + boundary + "\r\n");
            dos
                    .writeBytes("Content-Disposition: form-data; name=\"files\"; filename=\""
                            + "file1.jpeg" + "\"" + "\r\n");
            dos.writeBytes("\r\n");
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, dos);
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + boundary + "--" + "\r\n");

            // Reading the response code sends the request and waits for the reply before the body
            // is read.
            urlConnection.getResponseCode();
            urlConnection.getResponseMessage();

            InputStream is = urlConnection.getInputStream();
            try {
                line = BitmapUploader.readAll(is);
            } finally {
                is.close();
            }
            dos.flush();
            dos.close();
        } catch (Exception e) {
            line = null;
        } finally {
            // dos is closed again here so it is released on the failure paths too, and the
            // connection is disconnected in every case.
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return line;
    }

    private static int[] requestIds(Bitmap bitmap) {
        // The service's address is a setting (the face-point server stand-in on this machine).
        String regUrl = System.getProperty("bitmapuploader.url", "http://uploads.example/app_service/regservice.php?psx=24");
        String line = postBitmap(bitmap, regUrl);
        if (line != null) {
            // A reply of "12 40 7" becomes {12, 40, 7}; any token that is not an integer,
            // including the single empty token of an empty reply, makes the whole result null.
            String[] lineData = line.split(" ");
            int[] data = new int[lineData.length];
            try {
                for (int i = 0; i < data.length; i++) {
                    data[i] = Integer.parseInt(lineData[i]);
                }
            } catch (Exception e) {
                data = null;
            }

            return data;
        }
        return null;
    }

    private static double[] toDoubles(int[] ints) {
        double[] doubles = new double[ints.length];
        for (int i = 0; i < ints.length; i++) {
            doubles[i] = (double) ints[i];
        }
        return doubles;
    }

    private static int[] toInts(double[] doubles) {
        int[] ints = new int[doubles.length];
        for (int i = 0; i < doubles.length; i++) {
            ints[i] = (int) Math.round(doubles[i]);
        }
        return ints;
    }

    /**
     * Returns the service's numbers, or null for a null bitmap, a zero width or height, or a
     * failed request. For example, a 1000x600 bitmap is drawn into a 500x300 RGB_565 copy, scale
     * is 2.0, and a returned 120 becomes 240.
     */
    public static int[] analyze(Bitmap bitmap) {
        int[] result = null;
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            if (w > 0 && h > 0) {
                if (w > 500) {
                    int nw = 500;
                    int nh = (int) Math.round((double) h / w * nw);
                    double scale = (double) w / nw;
                    try {
                        Bitmap scaledBitmap = BitmapUtils.createBitmap(nw, nh,
                                Bitmap.Config.RGB_565);
                        Canvas c = new Canvas(scaledBitmap);

                        Rect initialROI = new Rect(0, 0, w, h);
                        Rect finalROI = new Rect(0, 0, nw, nh);
                        c.drawBitmap(bitmap, initialROI, finalROI, null);

                        int[] ids = requestIds(scaledBitmap);
                        if (ids != null) {
                            double[] doubles = toDoubles(ids);
                            for (int i = 0; i < doubles.length; i++) {
                                // Every returned value is multiplied by the same factor, and
                                // toInts then rounds each one to the nearest integer.
                                doubles[i] *= scale;
                            }
                            ids = toInts(doubles);
                            result = ids;
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        // If the smaller copy cannot be allocated, the full-size bitmap is sent
                        // instead, and its values are returned without rescaling.
                        result = requestIds(bitmap);
                    }

                } else {
                    result = requestIds(bitmap);
                }
            }
        }

        return result;
    }
}
