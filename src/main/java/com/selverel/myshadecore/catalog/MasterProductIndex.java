/*
 * Reads the region's product_master_matrix.plist into ProductMasterData records when constructed,
 * and finds records by gtin. Image and swatch file names become asset URIs using prefixes built
 * from the region's localeFolder. Each color_upkeep value is a nested array of rows parsed into
 * its own list. Lookups return clones of stored records, and the gtin-list lookup keeps the
 * caller's order.
 */
package com.selverel.myshadecore.catalog;

import com.selverel.libs.file.PlistParser;
import com.selverel.myshadecore.data.ColorUpkeepData;
import com.selverel.myshadecore.data.ProductMasterData;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.async.LocaleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Index of the master product list.
 */
public final class MasterProductIndex
{
	// the locale specific links to all images in the assets
	final String productShotsPrefix;
	final String swatchesPrefix;

	public List<ProductMasterData> products;

	/**
	 * The prefixes are assigned before loadProducts because it prepends them to image names.
	 */
	public MasterProductIndex()
	{
		productShotsPrefix = AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/product_shots/");
		swatchesPrefix = AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/swatches/");
		loadProducts();
	}

	/**
	 * Recreates the list on each call, so reloading replaces records rather than appending to
	 * them.
	 */
	public final void loadProducts()
	{
		// read the master product list
		products = new ArrayList<ProductMasterData>();
		final String filePath = AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/product_master_matrix.plist");
		final ArrayList<Object> rows = PlistParser.parsePlist(filePath);

		for (Object row : rows)
		{
			final ProductMasterData data = new ProductMasterData();

			@SuppressWarnings("unchecked") final List<Object> dictionary = (List<Object>)row;
			String key, value;
			final int count = dictionary.size();

			// keys and values alternate in each row
			for (int i = 0; i < count; i+=2)
			{
				key = dictionary.get(i).toString();
				value = dictionary.get(i+1).toString();

				if (key.equalsIgnoreCase("gtin"))
				{
					data.gtin = value;
				}
				else if (key.equalsIgnoreCase("review_id"))
				{
					data.reviewId = value;
				}
				else if (key.equalsIgnoreCase("brand"))
				{
					// replace straight apostrophes with typographic ones
					data.brand = value.replace("'", "\u2019");
				}
				else if (key.equalsIgnoreCase("category"))
				{
					data.category = value;
				}
				else if (key.equalsIgnoreCase("product_image"))
				{
					// Trimming drops stray spaces from the file name before it is appended to the
					// product-shot prefix.
					data.imagePath = productShotsPrefix + value.trim();
				}
				else if (key.equalsIgnoreCase("swatch_image"))
				{
					// An empty swatch name stays empty instead of becoming the bare prefix, so an
					// empty swatchImage marks a product with no swatch.
					if (!value.isEmpty())
					{
						data.swatchImage = swatchesPrefix + value.trim();
					}
					else
					{
						data.swatchImage = "";
					}
				}
				else if (key.equalsIgnoreCase("shade_name"))
				{
					data.shadeName = value;
				}
				else if (key.equalsIgnoreCase("shade_number"))
				{
					data.shadeNumber = value;
				}
				else if (key.equalsIgnoreCase("color_upkeep"))
				{
					// This value is a nested array of rows rather than a string, so the raw
					// element is passed instead of its toString value.
					data.colorUpkeepList = parseColorUpkeep(((ArrayList<Object>)dictionary.get(i+1)));
				}
			}
			products.add(data);
		}
	}

	/**
	 * Each element is itself an alternating key/value row turned into one ColorUpkeepData. Only
	 * entries whose image name contains jpg in any case are kept, so "Look.JPG" stays and
	 * "look.png" is dropped.
	 */
	private static List<ColorUpkeepData> parseColorUpkeep(ArrayList<Object> plistValue)
	{
		final List<ColorUpkeepData> list = new ArrayList<ColorUpkeepData>();

		for (Object obj : plistValue)
		{
			@SuppressWarnings("unchecked") final ArrayList<Object> eachValue  = (ArrayList<Object>) obj;
			String key, value;
			final int count = eachValue.size();
			final ColorUpkeepData data = new ColorUpkeepData();

			for (int i = 0; i < count ; i+=2)
			{
				key = eachValue.get(i).toString();
				value = eachValue.get(i+1).toString();
				if (key.equalsIgnoreCase("color_upkeep_display_title"))
				{
					data.displayTitle = value;
				}
				else if (key.equalsIgnoreCase("color_upkeep_shade"))
				{
					data.shadeName = value;
				}
				else if (key.equalsIgnoreCase("color_upkeep_image"))
				{
					data.imageName = value;
				}
				else if (key.equalsIgnoreCase("color_upkeep_clickthrough_url"))
				{
					data.clickUrl = value;
				}
			}

			// only keep entries with jpg images
			if (data.imageName.toLowerCase().contains("jpg"))
			{
				list.add(data);
			}
		}

		return list;
	}

	/**
	 * Returns a clone of the first record with this gtin, or null when none has it.
	 */
	public final ProductMasterData findByGtin(String gtin)
	{
		for (ProductMasterData data : products)
		{
			if (data.gtin.equals(gtin))
			{
				return data.clone();
			}
		}
		return null;
	}

	/**
	 * Unknown gtins are skipped, and a gtin listed twice yields two clones.
	 */
	public final List<ProductMasterData> findByGtins(List<String> gtinList)
	{
		final List<ProductMasterData> list = new ArrayList<ProductMasterData>();

		for (String gtin : gtinList)
		{
			final ProductMasterData data = findByGtin(gtin);
			if (data == null)
			{
				continue;
			}
			else
			{
				list.add(data);
			}
		}
		return list;
	}
}
