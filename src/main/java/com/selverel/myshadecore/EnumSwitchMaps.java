/*
 * Builds three static lookup tables, one each for share options, bottom-menu tabs and screen
 * types, that turn an enum constant's ordinal into a small case number starting at 1. All three
 * tables are sized from their enum's value count, and any slot not assigned below keeps the int
 * default 0. Each assignment sits in its own try block, so a constant that cannot be resolved at
 * run time leaves only its own slot at 0 while the rest still fill. Example:
 * screenTypeSwitchMap[ScreenType.WEB.ordinal()] yields 7 and
 * menuOptionSwitchMap[BottomMenu.BottomMenuTab.ADVICE.ordinal()] yields 5.
 */
package com.selverel.myshadecore;

import com.selverel.myshadecore.async.BottomMenu;
import com.selverel.myshadecore.dialog.SaveShareDialog;

final class EnumSwitchMaps
{
	/**
	 * Sized from values().length, so every SaveShareOption ordinal is a valid index.
	 */
	static final int[] shareActionSwitchMap = new int[SaveShareDialog.SaveShareOption.values().length];
	/**
	 * Blank final, so Java requires exactly one assignment in the static block; it happens there
	 * after the share-option entries are written.
	 */
	static final int[] menuOptionSwitchMap;
	static final int[] screenTypeSwitchMap;
	
	static
	{
        // A NoSuchFieldError thrown while resolving one constant is swallowed, so only that slot
        // stays 0 and the following assignments still run.
        try
		{
        	shareActionSwitchMap[SaveShareDialog.SaveShareOption.SHARE_FACEBOOK.ordinal()] = 1;
		}
        catch(NoSuchFieldError e) {}
		
        try
		{
        	shareActionSwitchMap[SaveShareDialog.SaveShareOption.SHARE_INSTAGRAM.ordinal()] = 2;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	shareActionSwitchMap[SaveShareDialog.SaveShareOption.SHARE_MESSAGING.ordinal()] = 3;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	shareActionSwitchMap[SaveShareDialog.SaveShareOption.SHARE_OTHER.ordinal()] = 4;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	shareActionSwitchMap[SaveShareDialog.SaveShareOption.SAVE_DEVICE.ordinal()] = 5;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	shareActionSwitchMap[SaveShareDialog.SaveShareOption.SAVE_PROFILE.ordinal()] = 6;
		}
        catch(NoSuchFieldError e) {}
        
        // The array has to be created before the tab entries below write into it, which is why the
        // assignment comes first in this section.
        menuOptionSwitchMap = new int[BottomMenu.BottomMenuTab.values().length];
        
        try
		{
        	menuOptionSwitchMap[BottomMenu.BottomMenuTab.TRY_ON.ordinal()] = 1;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	menuOptionSwitchMap[BottomMenu.BottomMenuTab.PROFILE.ordinal()] = 2;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	menuOptionSwitchMap[BottomMenu.BottomMenuTab.SCAN_NOW.ordinal()] = 3;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	menuOptionSwitchMap[BottomMenu.BottomMenuTab.TRENDS.ordinal()] = 4;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	menuOptionSwitchMap[BottomMenu.BottomMenuTab.ADVICE.ordinal()] = 5;
		}
        catch(NoSuchFieldError e) {}
        
        // Created just before its eight entries are written, with the same per-constant try blocks
        // as the other two tables.
        screenTypeSwitchMap = new int[ScreenType.values().length];
        
        try
		{
        	screenTypeSwitchMap[ScreenType.WELCOME.ordinal()] = 1;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	screenTypeSwitchMap[ScreenType.VIRTUAL_MAKEOVER.ordinal()] = 2;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	screenTypeSwitchMap[ScreenType.PROFILE.ordinal()] = 3;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	screenTypeSwitchMap[ScreenType.CONSULTATION.ordinal()] = 4;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	screenTypeSwitchMap[ScreenType.BARCODE.ordinal()] = 5;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	screenTypeSwitchMap[ScreenType.PRE_WEB.ordinal()] = 6;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	screenTypeSwitchMap[ScreenType.WEB.ordinal()] = 7;
		}
        catch(NoSuchFieldError e) {}
        
        try
		{
        	screenTypeSwitchMap[ScreenType.TRENDS.ordinal()] = 8;
		}
        catch(NoSuchFieldError e) {}
	}
}
