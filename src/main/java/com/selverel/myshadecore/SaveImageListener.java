/*
 * Saves a finished shade render as a profile look. With no swatch selected it only shows a toast.
 * Otherwise, if the virtual makeover holds a working look that is already in
 * SavedLooks.savedLooks, that entry gets the new product and its four image files are rewritten in
 * place. In every other case a new look is added through SavedLooks.saveLook.
 */
package com.selverel.myshadecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.myshadecore.async.BottomMenu;
import com.selverel.myshadecore.async.SavedLooks;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout;

import java.io.File;

final class SaveImageListener implements VirtualMakeoverLayout.ShadeCallback {

    final MainActivity owner;

    SaveImageListener(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void onShadeReady(Bitmap resultBitmap, Bitmap originalBitmap, Bitmap maskBitmap) {
        // If a product is selected then add new product
        final MainActivity activity = owner;

        if (activity.bottomMenu.shadeIndexer.selectedSwatch != null) {
            // check if this was a profile image workflow, in which case the product was already set and can be updated in place
            ProfileSaveData workingLookData = activity.virtualMakeover.getCurrentWorkingLookData();
            if(workingLookData != null) {
                // is this item already in profile, look up by data object
                int index = -1;
                final int size = SavedLooks.savedLooks.size();
                for (int i=0; i<size; i++) {
                    ProfileSaveData item = SavedLooks.savedLooks.get(i);
                    if (workingLookData.equals(item)) {
                        index = i;
                        break;
                    }
                }

                if(index != -1) {
                    // if so update and save
                    ProductSwatchMasterData product = activity.bottomMenu.shadeIndexer.selectedSwatch;
                    ProfileSaveData itemData = SavedLooks.savedLooks.get(index);
                    itemData.data = product;

                    // Reuses the look's own private directory and stored file names instead of
                    // creating new ones.
                    File imageFile = new File(SavedLooks.appContext.getDir(itemData.dirPrefix, Context.MODE_PRIVATE), itemData.resultImage);
                    BitmapUtils.saveBitmap(resultBitmap, imageFile);

                    // The full-size result is written above, before resultBitmap is replaced by
                    // this scaled copy. Each side is quartered, so 1200x1600 becomes 300x400;
                    // integer division truncates, so a side under 4 becomes 0.
                    resultBitmap = BitmapUtils.resize(resultBitmap, resultBitmap.getWidth()/4, resultBitmap.getHeight()/4, Bitmap.Config.ARGB_8888, true);
                    imageFile = new File(SavedLooks.appContext.getDir(itemData.dirPrefix, Context.MODE_PRIVATE), itemData.thumbImage);
                    BitmapUtils.saveBitmap(resultBitmap, imageFile);

                    imageFile = new File(SavedLooks.appContext.getDir(itemData.dirPrefix, Context.MODE_PRIVATE), itemData.originalImage);
                    BitmapUtils.saveBitmap(originalBitmap, imageFile);

                    imageFile = new File(SavedLooks.appContext.getDir(itemData.dirPrefix, Context.MODE_PRIVATE), itemData.maskImage);
                    BitmapUtils.saveMask(maskBitmap, imageFile);

                    // The updated list is persisted only after all four files are written.
                    SavedLooks.persistLooks();

                    activity.dialog.dismiss();
                    activity.bottomMenu.setSelectedTab(BottomMenu.BottomMenuTab.PROFILE);
                    // Cleared only on this update path, after the dialog closes and the profile
                    // tab is selected.
                    activity.virtualMakeover.workingLookData = null;
                } else {
                    // The working look was not found in the list, so this falls back to adding a
                    // new look, the same as the non-profile path below.
                    SavedLooks.saveLook(resultBitmap, originalBitmap, maskBitmap, activity.bottomMenu.shadeIndexer.selectedSwatch);
                    Toast.makeText(activity, activity.getString(R.string.save_image_success), Toast.LENGTH_SHORT).show();
                }
            } else {
                // if not workflow from profile tab then add new item
                SavedLooks.saveLook(resultBitmap, originalBitmap, maskBitmap, activity.bottomMenu.shadeIndexer.selectedSwatch);
                Toast.makeText(activity, activity.getString(R.string.save_image_success), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.save_image_no_product), Toast.LENGTH_SHORT).show();
        }
    }
}
