/*
 * Returns the first alternative-product record, in list order, whose gtin matches the given one,
 * or null when none does; findByGtinOrAlternate also accepts a match in a record's altGtins.
 */
package com.selverel.myshadecore.catalog;

import com.selverel.myshadecore.data.ProductAlternativeData;

import java.util.List;

/**
 * Holds alternative products and finds them by gtin.
 */
public final class AlternativeProductIndex
{
	public List<ProductAlternativeData> alternatives;

	public final ProductAlternativeData findByGtin(String gtin)
	{
		for (ProductAlternativeData altData : alternatives)
		{
			if (altData.gtin.equals(gtin))
			{
				return altData;
			}
		}
		return null;
	}

	/**
	 * A record that lists the gtin as an alternate wins over a later record whose primary gtin it
	 * is.
	 */
	public final ProductAlternativeData findByGtinOrAlternate(String gtin)
	{
		for (ProductAlternativeData altData : alternatives)
		{
			if (altData.gtin.equals(gtin) || altData.altGtins.contains(gtin))
			{
				return altData;
			}
		}
		return null;
	}
}
