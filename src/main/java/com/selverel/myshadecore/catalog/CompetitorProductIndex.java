/*
 * Loads competitor product rows from the region's product_competitor.plist into a list and finds a
 * row by competitor UPC. loadCompetitors must run before findByCompetitorUpc, since it creates the
 * list the lookup walks, and each call replaces that list.
 */
package com.selverel.myshadecore.catalog;

import com.selverel.libs.file.PlistParser;
import com.selverel.myshadecore.data.ProductCompetitorData;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.async.LocaleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Index of competitor products and their matching gtins.
 */
public final class CompetitorProductIndex
{
	public List<ProductCompetitorData> competitors;

	public final void loadCompetitors()
	{
		// read the competitor products list
		competitors = new ArrayList<ProductCompetitorData>();

		// The region's localeFolder picks which locale copy of the plist is read.
		final String filePath = AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/data/product_competitor.plist");
		final ArrayList<Object> rows = PlistParser.parsePlist(filePath);

		for (Object row : rows)
		{
			final ProductCompetitorData data = new ProductCompetitorData();

			@SuppressWarnings("unchecked") final List<Object> dictionary = (List<Object>)row;
			String key, value;
			final int count = dictionary.size();

			// keys and values alternate in each row
			for (int i = 0; i < count; i+=2)
			{
				key = dictionary.get(i).toString();
				value = dictionary.get(i+1).toString();

				// Keys match case-insensitively; unknown keys are skipped, and a repeated key
				// keeps its last value.
				if (key.equalsIgnoreCase("competitor_upc"))
				{
					data.competitorUPC = value;
				}
				else if (key.equalsIgnoreCase("primary_gtin"))
				{
					data.primaryGTIN = value;
				}
				else if (key.equalsIgnoreCase("secondary_gtin"))
				{
					data.secondaryGTIN = value;
				}
				else if (key.equalsIgnoreCase("competitor_product_name"))
				{
					data.competitorName = value;
				}
			}

			// Every row is added, even one that set no field.
			competitors.add(data);
		}
	}

	/**
	 * Returns the first row in load order whose competitorUPC equals upc, or null when none
	 * matches.
	 */
	public final ProductCompetitorData findByCompetitorUpc(String upc)
	{
		for (ProductCompetitorData data : competitors)
		{
			if (data.competitorUPC.equals(upc))
				return data;
		}
		return null;
	}
}
