/*
 * Loads product swatch rows, each with hair-color histogram data, from the region's
 * product_swatch_data.plist and serves them by category or gtin. loadSwatches must run before any
 * lookup because it creates the list they scan. Lookups return clones of the stored swatches,
 * sorted by SwatchOrderComparator, which ranks categories through categoryRank. Each row's
 * histogram and mean values are parsed into a HairColorData that is attached to the swatch.
 */
package com.selverel.myshadecore.catalog;

import com.selverel.libs.file.PlistParser;
import com.selverel.myshadecore.data.HairColorData;
import com.selverel.myshadecore.data.ProductSwatchData;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.async.LocaleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Index of product swatches with their hair color histograms.
 */
public final class SwatchProductIndex
{
	/**
	 * findByCategory compares categoryId case-insensitively with each swatch's shade_category, so
	 * MY_SHADE returns only swatches whose category is literally "all".
	 */
	public enum ShadeCategory
	{
		MY_SHADE("all"),
		BLONDE("blonde"),
		BROWN("brown"),
		BLACK("black"),
		RED("red");

		public String categoryId;

		ShadeCategory(String id)
		{
			categoryId = id;
		}
	}

	List<ProductSwatchData> swatches;

	public final void loadSwatches()
	{
		// read the swatch product list
		swatches = new ArrayList<ProductSwatchData>();

		final String filePath =  AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/product_swatch_data.plist");
		final ArrayList<Object> rows = PlistParser.parsePlist(filePath);

		for (Object row : rows)
		{
			final HairColorData color = new HairColorData();
			final ProductSwatchData data = new ProductSwatchData();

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
				else if (key.equalsIgnoreCase("shade_category"))
				{
					data.shadeCategory = value;
				}
				else if (key.equalsIgnoreCase("order_id"))
				{
					// A non-numeric order_id, mean or totalPixel value makes Integer.parseInt
					// throw NumberFormatException out of loadSwatches, ending the load.
					data.orderId = Integer.parseInt(value);
				}
				else if (key.equalsIgnoreCase("rhistogram"))
				{
					color.histogram.rhistogram = parseHistogram(value," ");
				}
				else if (key.equalsIgnoreCase("ghistogram"))
				{
					color.histogram.ghistogram = parseHistogram(value," ");
				}
				else if (key.equalsIgnoreCase("bhistogram"))
				{
					color.histogram.bhistogram = parseHistogram(value," ");
				}
				else if (key.equalsIgnoreCase("chistogram"))
				{
					color.histogram.chistogram = parseHistogram(value," ");
				}
				else if (key.equalsIgnoreCase("meanR"))
				{
					color.histogram.meanR = Integer.parseInt(value);
				}
				else if (key.equalsIgnoreCase("meanG"))
				{
					color.histogram.meanG = Integer.parseInt(value);
				}
				else if (key.equalsIgnoreCase("meanB"))
				{
					color.histogram.meanB = Integer.parseInt(value);
				}
				else if (key.equalsIgnoreCase("totalPixel"))
				{
					color.histogram.totalPixels = Integer.parseInt(value);
				}
				else if (key.equalsIgnoreCase("image_name"))
				{
					// The same URI is stored on the hair color and on the swatch, so both point at
					// one swatch file.
					color.swatchFile = AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/swatches/" + value);
					data.imagePath = color.swatchFile;
				}
				else if (key.equalsIgnoreCase("display_name"))
				{
					data.displayName = value;
				}
				// Assigned on each pair, so any row with at least one pair gets its HairColorData;
				// each row has its own instance.
				data.hairColor = color;
			}
			swatches.add(data);
		}
	}

	public final List<ProductSwatchData> findByCategory(ShadeCategory category)
	{
		final List<ProductSwatchData> list = new ArrayList<ProductSwatchData>();

		for (ProductSwatchData data : swatches)
		{
			if (data.shadeCategory.equalsIgnoreCase(category.categoryId))
			{
				list.add(data.clone());
			}
		}
		return sortByCategoryAndOrder(list);
	}

	public final ProductSwatchData findByGtin(String gtin)
	{
		for (ProductSwatchData data : swatches)
		{
			if (data.gtin.equals(gtin))
			{
				return data.clone();
			}
		}
		return null;
	}

	/**
	 * Requested order is not kept: each gtin contributes the first matching swatch, unknown gtins
	 * are skipped, and the result is sorted by category and order.
	 */
	public final List<ProductSwatchData> findByGtins(List<String> gtinList)
	{
		final List<ProductSwatchData> list = new ArrayList<ProductSwatchData>();

		for (String gtin : gtinList)
		{
			for (ProductSwatchData data : swatches)
			{
				if (data.gtin.equals(gtin))
				{
					list.add(data.clone());
					break;
				}
			}
		}
		return sortByCategoryAndOrder(list);
	}

	/**
	 * Trims the string and splits it on the delimiter, so " 3 0 12 " gives [3, 0, 12]; two
	 * delimiters in a row produce an empty token, and parseInt then throws.
	 */
	private static int[] parseHistogram(String dataString, String delimiter)
	{
		final String[] strValues =  dataString.trim().split(delimiter);
		final int count = strValues.length;
		final int[] intValues = new int[count];

		for (int i =0; i < count; i++)
		{
			intValues[i] = Integer.parseInt(strValues[i]);
		}
		return intValues;
	}

	/**
	 * Sorts in place and returns the same list.
	 */
	private static List<ProductSwatchData> sortByCategoryAndOrder(List<ProductSwatchData> list)
	{
		Collections.sort(list, new SwatchOrderComparator());
		return list;
	}

	/**
	 * Matches case-insensitively: blonde, brown, black and red rank 1 to 4, and any other string,
	 * including "all", ranks 0 and so sorts first.
	 */
	static int categoryRank(String category)
	{
		return category.toLowerCase().equals("blonde")
			? 1 : category.toLowerCase().equals("brown") ? 2
			: category.toLowerCase().equals("black") ? 3
			: category.toLowerCase().equals("red") ? 4 : 0;
	}
}
