/*
 * Exposes the shared core application class under this app's package and adds no behavior of its
 * own.
 */
package com.selverel.clairol.myshade;

import com.selverel.myshadecore.MyShadeApplication;

public class MainApplication extends MyShadeApplication
{

}
