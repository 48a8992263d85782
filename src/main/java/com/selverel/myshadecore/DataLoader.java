/*
 * Builds the product catalogue for its owner activity. It first fills the alternative-product
 * index from a key-value plist. It then creates the master, swatch, consultation, competitor and
 * trend stores, setting each as a static field of ProductLookup before loading it. Finally it
 * restores saved and archived looks from shared preferences through Gson. Progress is reported to
 * the activity in two steps.
 */
package com.selverel.myshadecore;

import android.content.Context;

import com.google.gson.Gson;
import com.selverel.libs.file.PlistParser;
import com.selverel.myshadecore.async.LocaleManager;
import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.async.SavedLooks;
import com.selverel.myshadecore.async.SavedLooksLiteListTypeToken;
import com.selverel.myshadecore.async.SavedLooksLiteListTypeTokenCopy;
import com.selverel.myshadecore.catalog.AlternativeProductIndex;
import com.selverel.myshadecore.catalog.CompetitorProductIndex;
import com.selverel.myshadecore.catalog.ConsultationShadeMaps;
import com.selverel.myshadecore.catalog.MasterProductIndex;
import com.selverel.myshadecore.catalog.SwatchProductIndex;
import com.selverel.myshadecore.catalog.TrendIndex;
import com.selverel.myshadecore.data.ProductAlternativeData;
import com.selverel.myshadecore.data.ProfileSaveData;
import com.selverel.myshadecore.helper.AssetPaths;

import java.util.ArrayList;
import java.util.List;

final class DataLoader implements Runnable {

    final MainActivity owner;

    DataLoader(MainActivity activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        final MainActivity activity = owner;

        final AlternativeProductIndex alternativeStore = new AlternativeProductIndex();
        // The store is published before its list is filled, so anything reading
        // ProductLookup.alternativeStore during this loop sees a partly built list.
        ProductLookup.alternativeStore = alternativeStore;
        alternativeStore.alternatives = new ArrayList<>();
        // each product entry is a list of alternating keys and values
        ArrayList<Object> mappings = PlistParser.parsePlist(AssetPaths.toAssetUri("products/"
                + LocaleManager.region.localeFolder + "/data/product_alternative_mapping.plist"));
        final int mappingCount = mappings.size();
        for (int i = 0; i < mappingCount; i++) {
            ProductAlternativeData alternativeData = new ProductAlternativeData();
            ArrayList entries = (ArrayList) mappings.get(i);
            final int entryCount = entries.size();
            // Steps two at a time through key-value pairs. An entry with an odd number of items
            // throws on entries.get(j + 1).
            for (int j = 0; j < entryCount; j += 2) {
                String key = entries.get(j).toString();
                String value = entries.get(j + 1).toString();
                // Keys match ignoring case. Keys other than gtin and alternative_gtins are
                // skipped, and a repeated key overwrites the earlier value.
                if (key.equalsIgnoreCase("gtin")) {
                    alternativeData.gtin = value;
                } else if (key.equalsIgnoreCase("alternative_gtins")) {
                    alternativeData.altGtins = new ArrayList<>();
                    // Alternatives are joined with '+', and empty pieces are dropped. For example,
                    // "A++B+" splits to [A, "", B] and keeps [A, B].
                    String[] gtins = value.split("\\+");
                    for (int k = 0; k < gtins.length; k++) {
                        if (!gtins[k].isEmpty()) {
                            alternativeData.altGtins.add(gtins[k]);
                        }
                    }
                }
            }
            // Each entry is added even when it had no gtin or alternative_gtins key, so those
            // fields may keep their defaults.
            alternativeStore.alternatives.add(alternativeData);
        }

        final MasterProductIndex masterStore = new MasterProductIndex();
        // Every later store follows the same order: assign it to ProductLookup, then load it.
        ProductLookup.masterStore = masterStore;
        masterStore.loadProducts();

        final SwatchProductIndex swatchStore = new SwatchProductIndex();
        ProductLookup.swatchStore = swatchStore;
        swatchStore.loadSwatches();

        ConsultationShadeMaps settingsStore = new ConsultationShadeMaps();
        ProductLookup.settings = settingsStore;
        // All paths resolve under products/<localeFolder>/data, so LocaleManager.region must
        // be set before this runs.
        settingsStore.lowCommitmentShades = ConsultationShadeMaps.parseShadeLevels(AssetPaths.toAssetUri("products/"
                + LocaleManager.region.localeFolder + "/data/consultation_plists/low_commit.plist"));
        settingsStore.advancedGrayShades = ConsultationShadeMaps.parseShadeLevels(AssetPaths.toAssetUri("products/"
                + LocaleManager.region.localeFolder + "/data/consultation_plists/advanced_gray.plist"));
        settingsStore.naturalShades = ConsultationShadeMaps.parseShadeLevels(AssetPaths.toAssetUri("products/"
                + LocaleManager.region.localeFolder + "/data/consultation_plists/natural_looking.plist"));
        settingsStore.richVibrantShades = ConsultationShadeMaps.parseShadeLevels(AssetPaths.toAssetUri("products/"
                + LocaleManager.region.localeFolder + "/data/consultation_plists/rich_vibrant.plist"));
        settingsStore.originalHairShades = ConsultationShadeMaps.parseAssociatedShades(AssetPaths.toAssetUri("products/"
                + LocaleManager.region.localeFolder
                + "/data/consultation_plists/answer_mapping_original_hair.plist"));
        settingsStore.q2Shades = ConsultationShadeMaps.parseAssociatedShades(AssetPaths.toAssetUri("products/"
                + LocaleManager.region.localeFolder
                + "/data/consultation_plists/answer_mapping_colored_hair.plist"));

        CompetitorProductIndex competitorStore = new CompetitorProductIndex();
        ProductLookup.repository = competitorStore;
        competitorStore.loadCompetitors();

        TrendIndex trendStore = new TrendIndex();
        ProductLookup.trendStore = trendStore;
        trendStore.loadTrends();

        // Reports 25 once all catalogue stores have loaded.
        activity.addLoadProgress(25);

        SavedLooks.appContext = activity;
        // getDir creates the private profile_looks directory if it does not exist yet.
        activity.getDir("profile_looks", Context.MODE_PRIVATE);

        // load saved profile, this will make it nearly as quick to load when selected as showing the BasicProfileView
        List savedLooksLiteList = new Gson().fromJson(SavedLooks.appContext.getSharedPreferences(SavedLooks.appContext.getString(R.string.shared_preference_data), Context.MODE_PRIVATE).getString("my_shade_saved_looks_data", ""), new SavedLooksLiteListTypeToken().getType());
        // Gson returns null for the empty-string default used when nothing was stored, so a first
        // run starts with an empty saved list.
        if(savedLooksLiteList == null) {
            SavedLooks.savedLooks = new ArrayList<>();
        } else {
            SavedLooks.savedLooks = ProfileSaveData.toData(savedLooksLiteList);
        }

        // Archived looks use their own key, my_shade_saved_items_data, and the same null fallback.
        List archiveLooksLiteList = new Gson().fromJson(SavedLooks.appContext.getSharedPreferences(SavedLooks.appContext.getString(R.string.shared_preference_data), Context.MODE_PRIVATE).getString("my_shade_saved_items_data", ""), new SavedLooksLiteListTypeTokenCopy().getType());
        if(archiveLooksLiteList == null) {
            SavedLooks.archivedLooks = new ArrayList<>();
        } else {
            SavedLooks.archivedLooks = ProfileSaveData.toData(archiveLooksLiteList);
        }

        // The second report, bringing this loader's total to 35.
        activity.addLoadProgress(10);
    }
}
