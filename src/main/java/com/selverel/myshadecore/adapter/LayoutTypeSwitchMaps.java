/*
 * Maps each ProductAdapter.LayoutType constant, indexed by the constant minus 1, to its case
 * number: slot 0 holds 1 for LINEAR and slot 1 holds 2 for GRID.
 */
package com.selverel.myshadecore.adapter;

final class LayoutTypeSwitchMaps
{
	static final int[] adapterLayoutTypeSwitchMap = new int[ProductAdapter.LayoutType.values().length];
	
	static
	{
        try
		{
        	adapterLayoutTypeSwitchMap[ProductAdapter.LayoutType.LINEAR - 1] = 1;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	adapterLayoutTypeSwitchMap[ProductAdapter.LayoutType.GRID - 1] = 2;
		}
        catch(NoSuchFieldError e) {}
	}
}
