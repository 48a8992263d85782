/*
 * Static store of the user's saved and archived looks. Each saved look's images are written as PNG
 * files in a private app directory, and its record list is kept as JSON in shared preferences.
 * saveLook writes the files, appends the record and calls persistLooks. persistLooks stores
 * savedLooks under one key; removeArchivedLook rewrites archivedLooks under another. appContext
 * and both lists must be assigned before use, because every method dereferences at least one of
 * them.
 */
package com.selverel.myshadecore.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.selverel.libs.util.BitmapUtils;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.data.ProfileSaveDataLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SavedLooks {

    public static Context appContext;
    public static List<ProfileSaveData> savedLooks;
    public static List<ProfileSaveData> archivedLooks;

    /**
     * Linear search over savedLooks. The first look with an equal timestamp wins, the loop stops
     * as soon as one is found, and the result is null if none matches.
     */
    public static ProfileSaveData findLookByTimeStamp(String timestamp) {
        ProfileSaveData ret = null;
        Iterator<ProfileSaveData>iterator = savedLooks.iterator();
        while (ret == null && iterator.hasNext()) {
            ProfileSaveData saveData = iterator.next();
            if (saveData.timeStamp.equals(timestamp)) {
                ret = saveData;
            }
        }
        return ret;
    }

    public static void persistLooks() {
        SharedPreferences prefs =
                appContext.getSharedPreferences(appContext.getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json;
        // Serialises only the lite form of each look, not the full ProfileSaveData objects.
        json = gson.toJson(ProfileSaveDataLite.toLite(savedLooks));
        editor.putString("my_shade_saved_looks_data", json);
        // commit writes synchronously before returning, so the JSON is on disk by the time this
        // method ends.
        editor.commit();
    }

    /**
     * Builds a new list of the looks whose stored locale maps to the same region as
     * LocaleManager.region. savedLooks itself is not modified.
     */
    public static List<ProfileSaveData> getLooksForLocale() {
        List<ProfileSaveData> localeLooks = new ArrayList<ProfileSaveData>();
        for (ProfileSaveData look : savedLooks) {
            LocaleManager.Region faceMeshLocaleRegion = LocaleManager.regionForLocale(look.locale);
            if (LocaleManager.isSameRegion(faceMeshLocaleRegion, LocaleManager.region)) {
                localeLooks.add(look);
            }
        }
        return localeLooks;
    }

    public static void saveLook(Bitmap face, Bitmap orig, Bitmap mask, ProductSwatchMasterData data) {
        // The timestamp is the current time in milliseconds, as a string. If a saved look already
        // uses it, a single "1" is appended: for example, "1234" becomes "12341". This check runs
        // only once.
        String timeStamp = "" + System.currentTimeMillis();
        ProfileSaveData archivedSavedLook = findLookByTimeStamp(timeStamp);

        if (archivedSavedLook != null) {
            timeStamp = timeStamp +"1";
        }

        ProfileSaveData ps = new ProfileSaveData();
        ps.timeStamp = timeStamp;
        // Every file name shares the "-" + timestamp suffix, which ties the four images to this
        // record.
        String appendix = "-" + timeStamp;

        ps.data = data;
        ps.dirPrefix = "profile_looks";
        ps.resultImage = "imageResult" + appendix + ".png";
        ps.thumbImage = "-thumb" + appendix + ".png";
        ps.originalImage = "imageOriginal" + appendix + ".png";
        ps.maskImage = "imageMask" + appendix + ".png";
        ps.locale = LocaleManager.localeRepresentation;
        BitmapUtils.saveBitmap(face,  new File(appContext.getDir(ps.dirPrefix, Context.MODE_PRIVATE), ps.resultImage));

        // The thumbnail is a quarter of each dimension, so an 800x600 face becomes 200x150.
        Bitmap smallThumb =
                BitmapUtils.resize(face, face.getWidth()/4, face.getHeight()/4, Bitmap.Config.ARGB_8888, true);
        BitmapUtils.saveBitmap(smallThumb, new File(appContext.getDir(ps.dirPrefix, Context.MODE_PRIVATE), ps.thumbImage));

        BitmapUtils.saveBitmap(orig,  new File(appContext.getDir(ps.dirPrefix, Context.MODE_PRIVATE), ps.originalImage));
        BitmapUtils.saveMask(mask,   new File(appContext.getDir(ps.dirPrefix, Context.MODE_PRIVATE), ps.maskImage));
        // The record is added only after all four files are written, and it is persisted at once.
        savedLooks.add(ps);
        persistLooks();
    }

    /**
     * Look if look already exists with the same timestamp.
     *
     * @param timestamp     timestamp identifier
     * @return ProfileSaveData with the same timestamp or null if none
     */
    public static ProfileSaveData findArchivedLook(String timestamp) {
        // The same first-match search as findLookByTimeStamp, but over archivedLooks.
        ProfileSaveData ret = null;
        Iterator<ProfileSaveData>iterator = archivedLooks.iterator();
        while (ret == null && iterator.hasNext()) {
            ProfileSaveData saveData = iterator.next();
            if (saveData.timeStamp.equals(timestamp)) {
                ret = saveData;
            }
        }
        return ret;
    }

    // Remove from archive by look timestamp
    public static void removeArchivedLook(String timestamp) {
        // -1 marks that no look was found. Only the first match is removed, and when nothing
        // matches, preferences are not written.
        int index = -1;
        for (int i=0; i < archivedLooks.size(); i++) {
            if (archivedLooks.get(i).timeStamp.equals(timestamp)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            archivedLooks.remove(index);
            // The archive has its own key, as SaveForLaterClickListener writes it.
            appContext.getSharedPreferences(appContext.getString(R.string.shared_preference_data), Context.MODE_PRIVATE).edit()
                    .putString("my_shade_saved_items_data", new Gson().toJson(ProfileSaveDataLite.toLite(archivedLooks))).commit();
        }
    }
}
