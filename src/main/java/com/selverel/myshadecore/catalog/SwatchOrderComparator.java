package com.selverel.myshadecore.catalog;

import com.selverel.myshadecore.data.ProductSwatchData;

import java.util.Comparator;

/**
 * Orders swatches by the categoryRank of shadeCategory, then by ascending orderId within equal
 * ranks; two swatches with equal rank and orderId compare as 0. For example, blonde 7 sorts before
 * brown 1, and red 3 sorts before red 5.
 */
final class SwatchOrderComparator implements Comparator
{
	@Override
	public final int compare(Object lhs, Object rhs)
	{
		final ProductSwatchData a = (ProductSwatchData)lhs;
		final ProductSwatchData b = (ProductSwatchData)rhs;
		int retval = 1;


		if (SwatchProductIndex.categoryRank(a.shadeCategory) < SwatchProductIndex.categoryRank(b.shadeCategory))
		{
			retval = -1;
		}
		else if (SwatchProductIndex.categoryRank(a.shadeCategory) <= SwatchProductIndex.categoryRank(b.shadeCategory))
		{
			if (a.orderId <= b.orderId)
			{
				retval = a.orderId == b.orderId ? 0 : -1;
			}
		}
		return retval;
	}
}
