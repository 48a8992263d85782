/*
 * Loads trend entries from the region's trends_data.plist into a list of TrendData, each holding
 * an image name, a description and a gtin. loadTrends must be called before trends is read, and
 * each call replaces the list.
 */
package com.selverel.myshadecore.catalog;

import com.selverel.libs.file.PlistParser;
import com.selverel.myshadecore.data.TrendData;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.async.LocaleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Index of trending products.
 */
public final class TrendIndex
{
	public List<TrendData> trends;

	public final void loadTrends()
	{
		// read-trends data file
		trends = new ArrayList<TrendData>();

		final String filePath = AssetPaths.toAssetUri("products/" + LocaleManager.region.localeFolder + "/trends/data/trends_data.plist");
		final ArrayList<Object> rows = PlistParser.parsePlist(filePath);

		for (Object row : rows)
		{
			final TrendData data = new TrendData();

			@SuppressWarnings("unchecked") final List<Object> dictionary = (List<Object>)row;
			String key, value;
			final int count = dictionary.size();

			// keys and values alternate in each row
			for (int i = 0; i < count; i+=2)
			{
				key = dictionary.get(i).toString();
				value = dictionary.get(i+1).toString();

				// Keys match case-insensitively; any other key is ignored.
				if (key.equalsIgnoreCase("trend_image"))
				{
					data.imageName = value;
				}
				else if (key.equalsIgnoreCase("trend_description"))
				{
					data.trendsDescription = value;
				}
				else if (key.equalsIgnoreCase("trend_gtin"))
				{
					data.trendGtin = value;
				}
			}
			// Every row is added, even one that set none of the three fields.
			trends.add(data);
		}
	}
}
