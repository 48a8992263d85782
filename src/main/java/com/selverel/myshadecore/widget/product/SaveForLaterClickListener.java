/*
 * Saves the shown product to the saved-looks list when the save button is tapped, unless a stored
 * entry already holds an equal product. A new entry pairs the product with the swatch found for
 * its gtin, the current locale and a millisecond timestamp. It is appended to
 * SavedLooks.archivedLooks, and the whole list is then written to shared preferences as JSON in
 * its lite form. In both cases the button is disabled afterwards.
 */
package com.selverel.myshadecore.widget.product;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.Gson;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.async.SavedLooks;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.data.ProfileSaveDataLite;
import com.selverel.myshadecore.helper.AnalyticsTracker;

final class SaveForLaterClickListener implements View.OnClickListener {
    final ProductInfoView productInfoView;

    SaveForLaterClickListener(ProductInfoView productInfoView) {
        this.productInfoView = productInfoView;
    }

    @Override
    public final void onClick(View v) {
        AnalyticsTracker.trackProductTryOnDetail("Save Button", "Save", productInfoView.productData);
        AnalyticsTracker.logSavedProduct(productInfoView.productData.gtin);
        final ProductMasterData productData = (ProductMasterData)productInfoView.productData;
        boolean alreadySaved = false;
        // The duplicate check compares each stored entry's master data with the shown product
        // using equals.
        for (ProfileSaveData saveData : SavedLooks.archivedLooks) {
            if (saveData.data.masterData.equals(productData)) {
                alreadySaved = true;
                break;
            }
        }
        if (!alreadySaved) {
            ProductSwatchMasterData productSwatchMasterData = new ProductSwatchMasterData();
            productSwatchMasterData.masterData = productData;
            productSwatchMasterData.swatchData = ProductLookup.getSwatchForGtin(productData.gtin);
            String timeStamp = "" + System.currentTimeMillis();
            // keep the timestamp distinct from an already saved item
            String profileTimeStamp = SavedLooks.findArchivedLook(timeStamp) != null ? timeStamp + "1" : timeStamp;
            ProfileSaveData newSaveData = new ProfileSaveData();
            newSaveData.data = productSwatchMasterData;
            newSaveData.locale = LocaleManager.localeRepresentation;
            newSaveData.timeStamp = profileTimeStamp;
            SavedLooks.archivedLooks.add(newSaveData);
            SharedPreferences data = SavedLooks.appContext.getSharedPreferences(SavedLooks.appContext.getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            // The whole list is rewritten under this key on each save, not only the new entry, and
            // commit writes synchronously before returning.
            editor.putString("my_shade_saved_items_data", new Gson().toJson(ProfileSaveDataLite.toLite(SavedLooks.archivedLooks)));
            editor.commit();
        }
        // Runs whether or not a new entry was added, so tapping save on a product that is already
        // saved also disables the button.
        productInfoView.saveForLaterButton.setDisabled(true);
    }
}
