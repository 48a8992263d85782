/*
 * Exposes the shared core main activity under this app's package and adds no behavior of its own.
 */
package com.selverel.clairol.myshade;

public class MainActivity extends com.selverel.myshadecore.MainActivity
{

}
