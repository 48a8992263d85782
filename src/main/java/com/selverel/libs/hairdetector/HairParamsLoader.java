/*
 * Builds the float parameter array for the native hair detector from JSON. The defaults always
 * come from the asset libs/HairDetection/defaultParam.json. When the default ONLINE_UPDATE is
 * nonzero, the newest params_N.json in the app's hair_detection directory is read as overrides,
 * and it is seeded from the same asset if absent. Each key is looked up in the overrides first and
 * the defaults second, then written to a fixed slot of a 27-element array. A DETECTOR_ENABLED
 * value other than 1 makes the result null, and HairMaskTask then stops without a mask.
 */
package com.selverel.libs.hairdetector;

import android.text.TextUtils;

import com.selverel.utils.AppContext;
import com.selverel.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HairParamsLoader extends com.selverel.libs.task.BackgroundTask<Void, float[]> {
    static final String TAG = HairParamsLoader.class.getSimpleName();

    @Override
    protected float[] doInBackground() {
        return buildDetectorParams();
    }

    /**
     * Left empty; this class delivers nothing on the UI side.
     */
    @Override
    protected void onPostExecute(float[] result) {
    }

    /**
     * Creates the directory on first use; throws if the path exists as something other than a
     * directory or could not be created.
     */
    private static File getDetectionDir() {
        File detectionDir = new File(FileUtils.getAppFilesDir(), "hair_detection");
        if (!detectionDir.exists()) {
            detectionDir.mkdirs();
        }
        if (!detectionDir.isDirectory()) {
            throw new RuntimeException(detectionDir.getAbsolutePath() + " must be a directory");
        }
        return detectionDir;
    }

    /**
     * The name comes from FileUtils.createUniqueFileName with ".json" appended; the existence
     * check throws rather than returning a file that would overwrite one already present.
     */
    private synchronized File newParamsFile() {
        File detectionDir = getDetectionDir();
        String fname = FileUtils.createUniqueFileName(detectionDir, "params") + ".json";
        File latestParamsFile = new File(detectionDir, fname);
        if (latestParamsFile.exists()) {
            throw new RuntimeException(latestParamsFile.getAbsolutePath() + " should not exist just yet");
        }
        return latestParamsFile;
    }

    /**
     * Picks the index one below FileUtils.nextFileIndex, at least 1: a return of 4 gives
     * params_3.json, and a return of 0 or 1 gives params_1.json.
     */
    private synchronized File latestParamsFile() {
        File detectionDir = getDetectionDir();

        int last_index = FileUtils.nextFileIndex(detectionDir, "params") - 1;
        if (last_index <= 0) {
            last_index = 1;
        }

        File latestParamsFile = new File(detectionDir, "params_" + last_index + ".json");
        // A missing cache file is seeded by copying the default asset, so a first run reads the
        // defaults as overrides; the result is null if the copy produced no file.
        if (!latestParamsFile.exists()) {
            String s = "asset://libs/HairDetection/defaultParam.json";
            FileUtils.copyAssetToFile(s, latestParamsFile);
            if (!latestParamsFile.exists()) {
                latestParamsFile = null;
            }
        }

        return latestParamsFile;
    }

    /**
     * Reads cached params. If reading the cache fails, deletes the cached params
     * file and returns null so defaults will be used, else it returns a json
     * string with detector params (null if there is no cached file).
     */
    private String readCachedParams() {
        // ======= read cached params ========
        File file = latestParamsFile();
        // Keeps the file so it can be deleted after the stream is closed in finally.
        File deleteFile = file;
        String jsonStr = null;
        boolean failed = false;
        InputStream is = null;
        if (file != null) {
            try {
                is = new FileInputStream(file);
                jsonStr = org.apache.commons.io.IOUtils.toString(is, "UTF-8");
                // Trimmed only when non-empty; an empty file comes back as an empty string, which
                // fails to parse in buildDetectorParams and so falls back to defaults.
                if (!TextUtils.isEmpty(jsonStr)) {
                    jsonStr = jsonStr.trim();
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
                failed = true;
            }
            catch (IOException e) {
                e.printStackTrace();
                // A failed read leaves jsonStr null, so the caller also falls back to defaults.
                failed = true;
            }
            finally {
                org.apache.commons.io.IOUtils.closeQuietly((InputStream) null);
                org.apache.commons.io.IOUtils.closeQuietly(is);
                org.apache.commons.io.IOUtils.closeQuietly((OutputStream) null);
            }
        }

        // On failure the file that was read is removed, so it is not read again.
        if (failed) {
            // deleteFile is non-null here, because failed is only set inside the file != null
            // branch.
            deleteFile.delete();
        }

        return jsonStr;
    }

    /**
     * Reads backup parameter set from the assets directory
     */
    private static String readDefaultParams() {
        // read default hair params from assets
        InputStream is = null;
        String str = null;
        try {
            is = AppContext.getAssets().open("libs/HairDetection/defaultParam.json");
            str = org.apache.commons.io.IOUtils.toString(is, "UTF-8");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            org.apache.commons.io.IOUtils.closeQuietly(is);
        }
        return str;
    }

    /**
     * overrides takes precedence and defaults is the backup. A null overrides, or a missing or wrongly
     * typed key in it, falls back to the backup. A key missing from the backup throws, so defaults
     * must not be null.
     */
    private static int getIntParam(String param, JSONObject overrides, JSONObject defaults) {
        // The initial 0 is never returned as a fallback: either a lookup succeeds or the method
        // throws.
        int val = 0;
        boolean gotit = false;
        try {
            // Null overrides skip straight to the defaults lookup.
            if (overrides != null) {
                val = overrides.getInt(param);
                gotit = true;
            }
        }
        catch (JSONException e) {
            gotit = false;
        }
        try {
            if (!gotit) {
                val = defaults.getInt(param);
            }
        }
        catch (JSONException e) {
            // A key missing from the backup is treated as a broken asset rather than given a
            // value.
            throw new RuntimeException("Could not find " + param + " in backup");
        }
        return val;
    }

    /**
     * Same lookup order as getIntParam, reading a double.
     */
    private static double getDoubleParam(String param, JSONObject overrides, JSONObject defaults) {
        double val = 0;
        boolean gotit = false;
        try {
            if (overrides != null) {
                val = overrides.getDouble(param);
                gotit = true;
            }
        }
        catch (JSONException e) {
            gotit = false;
        }
        try {
            if (!gotit) {
                val = defaults.getDouble(param);
            }
        }
        catch (JSONException e) {
            throw new RuntimeException("Could not find " + param + " in backup");
        }
        return val;
    }

    /**
     * Reads exactly the first four elements; any extra elements are ignored.
     */
    private static float[] getFloatArrayParam(String param, JSONObject overrides, JSONObject defaults) {
        final float[] vals = new float[4];
        boolean gotit = false;
        try {
            if (overrides != null) {
                final JSONArray jsonArr = overrides.getJSONArray(param);
                vals[0] = (float) jsonArr.getDouble(0);
                vals[1] = (float) jsonArr.getDouble(1);
                vals[2] = (float) jsonArr.getDouble(2);
                vals[3] = (float) jsonArr.getDouble(3);
                gotit = true;
            }
        }
        catch (JSONException e) {
            // An override array with fewer than four numbers throws part-way; the defaults branch
            // then rewrites all four slots, so no partial override survives.
            gotit = false;
        }
        try {
            if (!gotit) {
                final JSONArray jsonArr = defaults.getJSONArray(param);
                vals[0] = (float) jsonArr.getDouble(0);
                vals[1] = (float) jsonArr.getDouble(1);
                vals[2] = (float) jsonArr.getDouble(2);
                vals[3] = (float) jsonArr.getDouble(3);
            }
        }
        catch (JSONException e) {
            throw new RuntimeException("Could not find " + param + " in backup");
        }

        return vals;
    }

    /**
     * Reads from saved cache and creates a set of float parameters used by the
     * detector to perform hair detection.
     */
    private float[] buildDetectorParams() {
        // Every one of the 27 slots is assigned below: 0-5, 10-12 and 17-18 from scalars, and 6-9,
        // 13-16, 19-22 and 23-26 from the four-element arrays.
        float[] detectorParams = new float[27];
        JSONObject cachedParams = null;
        JSONObject defaultParams = null;

        // read default hair params from assets
        String paramsJson = readDefaultParams();

        try {
            defaultParams = new JSONObject(paramsJson);
        }
        catch (JSONException e1) {
            e1.printStackTrace();
            // The defaults must parse, since every lookup needs them as the backup.
            throw new RuntimeException("Failed to load backup JSON object");
        }

        // Passing null overrides means only the asset default decides whether the cache is read.
        if (getIntParam("ONLINE_UPDATE", null, defaultParams) == 0) {    // check if this variable is 0
            paramsJson = null;
        }
        else {

            paramsJson = readCachedParams();
        }

        try {
            // A null string or malformed cached JSON leaves cachedParams null, so all lookups use the
            // defaults.
            cachedParams = new JSONObject(paramsJson);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Only the exact value 1 enables detection; 0, 2 or any other value returns null.
        boolean enabled = 1 == getIntParam("DETECTOR_ENABLED", cachedParams, defaultParams);
        if (!enabled) {
            return null;
        }

        // set hair detector params
        detectorParams[5] = (float) getDoubleParam("HISTSIZE", cachedParams, defaultParams);
        // Slot positions, not key order, decide what the native call receives; values are narrowed
        // from double to float.
        detectorParams[4] = (float) getDoubleParam("HAIRFILLTRESH", cachedParams, defaultParams);
        detectorParams[3] = (float) getDoubleParam("HAIRFALLTRESH", cachedParams, defaultParams);
        detectorParams[18] = (float) getDoubleParam("SKINGRAD", cachedParams, defaultParams);
        detectorParams[17] = (float) getDoubleParam("SKINDIFF", cachedParams, defaultParams);
        detectorParams[0] = (float) getDoubleParam("BANGTRESH", cachedParams, defaultParams);
        detectorParams[12] = (float) getDoubleParam("NORMCLEAN", cachedParams, defaultParams);
        detectorParams[11] = (float) getDoubleParam("MAXCLEAN", cachedParams, defaultParams);
        detectorParams[10] = (float) getDoubleParam("LIFTCOEF", cachedParams, defaultParams);
        detectorParams[1] = (float) getDoubleParam("BOUNDARYTRESH", cachedParams, defaultParams);
        detectorParams[2] = (float) getDoubleParam("DETECTIONLEVEL", cachedParams, defaultParams);


        //fetch & set array params
        float[] tmp = getFloatArrayParam("TOPSTRIP_NOBANG", cachedParams, defaultParams);
        // Array elements map in order to consecutive slots, e.g. TOPSTRIP_NOBANG [a, b, c, d]
        // fills slots 23, 24, 25 and 26.
        detectorParams[23] = tmp[0];
        detectorParams[24] = tmp[1];
        detectorParams[25] = tmp[2];
        detectorParams[26] = tmp[3];

        tmp = getFloatArrayParam("TOPSTRIP_BANG", cachedParams, defaultParams);
        detectorParams[19] = tmp[0];
        detectorParams[20] = tmp[1];
        detectorParams[21] = tmp[2];
        detectorParams[22] = tmp[3];

        tmp = getFloatArrayParam("LEFTSTRIP", cachedParams, defaultParams);
        detectorParams[6] = tmp[0];
        detectorParams[7] = tmp[1];
        detectorParams[8] = tmp[2];
        detectorParams[9] = tmp[3];

        tmp = getFloatArrayParam("RIGHTSTRIP", cachedParams, defaultParams);
        detectorParams[13] = tmp[0];
        detectorParams[14] = tmp[1];
        detectorParams[15] = tmp[2];
        detectorParams[16] = tmp[3];

        return detectorParams;
    }

    @Override
    protected void onCancelled() {
    }
}
