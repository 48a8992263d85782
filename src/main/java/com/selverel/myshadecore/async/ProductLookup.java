/*
 * Static facade over catalog indexes held in public fields that must be assigned before any query:
 * master, alternative, swatch, trend and competitor stores plus the consultation shade settings.
 * Queries resolve a GTIN to its alternative family, map GTINs to master records, and split
 * families by membership in the recommended list. getAlternativesByRecommendation and
 * getSwatchMasterData also refresh the shared recommendedProducts and tryOnProducts lists from the
 * settings. isRecommended reads both lists, so it returns false until a non-empty MY_SHADE swatch
 * list has been built.
 */
package com.selverel.myshadecore.async;

import com.selverel.myshadecore.catalog.AlternativeProductIndex;
import com.selverel.myshadecore.catalog.CompetitorProductIndex;
import com.selverel.myshadecore.catalog.ConsultationShadeMaps;
import com.selverel.myshadecore.catalog.MasterProductIndex;
import com.selverel.myshadecore.catalog.SwatchProductIndex;
import com.selverel.myshadecore.catalog.TrendIndex;
import com.selverel.myshadecore.data.ProductAlternativeData;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.data.ProductSwatchData;
import com.selverel.myshadecore.data.ProductSwatchMasterData;
import com.selverel.myshadecore.data.TrendData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class ProductLookup {

  public static MasterProductIndex masterStore;
  public static ConsultationShadeMaps settings;
  public static List<ProductMasterData> recommendedProducts;
  static List<ProductMasterData> tryOnProducts;

  public static AlternativeProductIndex alternativeStore;
  public static SwatchProductIndex swatchStore;
  public static TrendIndex trendStore;
  public static CompetitorProductIndex repository;

  public static ProductMasterData getMasterData(String gtin) {
      return masterStore.findByGtin(gtin);
  }

  /**
   * Compares each stored GTIN minus its first two characters with shortGtin and returns
   * masterData.clone() of the first match rather than the stored object; null when none match.
   */
  public static ProductMasterData findMasterByShortGtin(String shortGtin) {
    for (ProductMasterData masterData : masterStore.products) {
      if (masterData.gtin.substring(2).equals(shortGtin)) {
        return masterData.clone();
      }
    }
    return null;
  }

  /**
   * Looks the GTIN up as a family base first, then as either base or alternate; the result lists
   * the base master first, then each alternate in altGtins order.
   */
  public static List<ProductMasterData> getAlternativeMasters(String gtin) {
    ProductAlternativeData alternativeData = alternativeStore.findByGtin(gtin);
    if (alternativeData == null) {
      alternativeData = alternativeStore.findByGtinOrAlternate(gtin);
    }

    List<ProductMasterData> masterList = new ArrayList<ProductMasterData>();
    masterList.add(masterStore.findByGtin(alternativeData.gtin));
    for (String altGtin : alternativeData.altGtins) {
      masterList.add(masterStore.findByGtin(altGtin));
    }
    return masterList;
  }

  public static List<ProductMasterData> getAlternativesByRecommendation
          (String productGtin, boolean recommended) {
    List<ProductMasterData> productList =
            ProductLookup.getAlternativeMasters(productGtin);
    List<ProductMasterData> first =
            new ArrayList<ProductMasterData>();
    List<ProductMasterData> second =
            new ArrayList<ProductMasterData>();

    ProductAlternativeData alternativeData =
          alternativeStore.findByGtin(productGtin);
    if (alternativeData == null) {
      alternativeData = alternativeStore.findByGtinOrAlternate
              (productGtin);
    }
    List<ProductMasterData> recommended_products = new ArrayList<>();

    // Recommended GTINs come as one '+'-joined string; duplicates are dropped keeping first-seen
    // order, so "A+B+A" gives [A, B], and an empty string gives an empty list. Either way
    // recommendedProducts is replaced as a side effect.
    String recommended_gtins_string =
            settings.getShadeProperty("recommended_gtins");
    if (recommended_gtins_string.isEmpty()) {
      ProductLookup.recommendedProducts = recommended_products;
    } else {
      String[] recommendedGtins =
              recommended_gtins_string.split("\\+");
      List<String> new_list =
              new ArrayList<String>(
                  new LinkedHashSet<String>(
                      Arrays.asList(recommendedGtins)
                  )
              );
      // A second LinkedHashSet drops any repeated master records the store returns, keeping their
      // order.
      LinkedHashSet<ProductMasterData> new_set =
              new LinkedHashSet<ProductMasterData>(
                      ProductLookup.masterStore
                              .findByGtins(new_list));
      recommended_products = new ArrayList<ProductMasterData>
              (new_set);
      ProductLookup.recommendedProducts = recommended_products;
    }


    // Every family member, base first, goes to exactly one of the two lists by membership in the
    // recommended list; contains relies on ProductMasterData equality.
    ProductMasterData product = masterStore
            .findByGtin(alternativeData.gtin);
    if (recommended_products.contains(product)) {
      first.add(product);
    }
    else {
      second.add(product);
    }

    for (String altGtin : alternativeData.altGtins) {
      ProductMasterData alternative =
              masterStore.findByGtin(altGtin);
      if (recommended_products.contains(alternative)) {
        first.add(alternative);
      }
      else {
        second.add(alternative);
      }
    }
    if (recommended) {
      return first;
    } else {
      return second;
    }
  }

  public static List<ProductSwatchMasterData> getSwatchMasterData(SwatchProductIndex.ShadeCategory category) {
    List<ProductSwatchMasterData> dataList;
    // MY_SHADE builds its list from the '+'-joined try_on_gtins setting, deduplicated like the
    // recommended GTINs, instead of from a category; an empty setting returns an empty list and
    // leaves tryOnProducts unchanged.
    if (category == SwatchProductIndex.ShadeCategory.MY_SHADE) {
      dataList = new ArrayList<ProductSwatchMasterData>();
      String tryons = ProductLookup.settings.getShadeProperty("try_on_gtins");
      if (!tryons.isEmpty()) {
        String[] tryonGtins = tryons.split("\\+");
        List<String> new_list = new ArrayList<String>(new LinkedHashSet<String>
                (Arrays.asList(tryonGtins))
        );
        List<ProductSwatchData> productSwatchDatas = ProductLookup.swatchStore.findByGtins(new_list);
        for (ProductSwatchData swatchData : productSwatchDatas) {
          ProductMasterData masterData = masterStore
                  .findByGtin(swatchData.gtin);
          ProductSwatchMasterData swatchMasterData =
                  new ProductSwatchMasterData();
          swatchMasterData.masterData = masterData;
          swatchMasterData.swatchData = swatchData;
          dataList.add(swatchMasterData);
        }
        // tryOnProducts is replaced only here, with the masters of the try-on swatches in swatch
        // order.
        tryOnProducts = toMasterList(dataList);
      }
    } else {
      // Other categories pair each swatch in the category with its master record by GTIN.
      List<ProductSwatchData> productSwatchDatas =
              swatchStore.findByCategory(category);
      dataList = new ArrayList<ProductSwatchMasterData>();
      for (ProductSwatchData swatchData : productSwatchDatas) {
        ProductMasterData masterData = masterStore.findByGtin(swatchData.gtin);
        ProductSwatchMasterData swatchMasterData =
                new ProductSwatchMasterData();
        swatchMasterData.masterData = masterData;
        swatchMasterData.swatchData = swatchData;
        dataList.add(swatchMasterData);
      }
    }
    return dataList;
  }


  public static ProductSwatchData getSwatchForGtin(String gtin) {
    // Resolves an alternate GTIN to its family base, so every member of a family gets the base
    // product's swatch.
    ProductAlternativeData alter = alternativeStore.findByGtinOrAlternate(gtin);
    return swatchStore.findByGtin(alter.gtin);
  }

  private static List<ProductMasterData> toMasterList
          (List<ProductSwatchMasterData> swatchMasterDataList) {
    List<ProductMasterData> masterDataList = new
            ArrayList<ProductMasterData>();
    for (ProductSwatchMasterData swatchMasterData : swatchMasterDataList) {
      masterDataList.add(swatchMasterData.masterData);
    }
    return masterDataList;
  }

  /**
   * True when any member of the product's family is in recommendedProducts, or the product itself
   * is a try-on product; false while tryOnProducts is null. Past that check, recommendedProducts
   * must already be set.
   */
  public static boolean isRecommended(ProductMasterData current_product) {
    boolean recommended_check = false;
    if (ProductLookup.tryOnProducts == null) {
      return recommended_check;
    }
    for (ProductMasterData recommended_prod :
            getAlternativeMasters(current_product.gtin)) {
      if (recommendedProducts.contains(recommended_prod)) {
        recommended_check = true;
        break;
      }
    }

    if (recommended_check || tryOnProducts.contains(current_product)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns a new list, so callers can reorder or remove entries without changing
   * trendStore.trends.
   */
  public static List<TrendData> getTrends() {
    return new ArrayList<>(trendStore.trends);
  }
}
