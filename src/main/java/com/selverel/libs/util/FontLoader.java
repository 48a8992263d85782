/*
 * Lazily loads and caches two typefaces from the app's assets with Typeface.DEFAULT as the
 * fallback, and finds a text size that makes a string fit a given width.
 */
package com.selverel.libs.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.selverel.utils.AppContext;

public class FontLoader
{
   static final String TAG = FontLoader.class.getSimpleName();

   private static Typeface heroTypeface = null;
   private static Typeface heroLightTypeface = null;

   /**
    * The first call creates and caches the typeface in an unsynchronized static; later calls
    * return the cached object.
    */
   public static Typeface getHeroTypeface()
   {
      if ( null == heroTypeface )
      {
         heroTypeface = Typeface.createFromAsset( AppContext.getAssets(), "libs/fonts/Hero.otf" );
         if ( null == heroTypeface )
         {
            heroTypeface = Typeface.DEFAULT;
         }
      }
      return heroTypeface;
   }

   public static Typeface getHeroLightTypeface()
   {
      if ( null == heroLightTypeface )
      {
         heroLightTypeface = Typeface.createFromAsset( AppContext.getAssets(), "libs/fonts/HeroLight.otf" );
         if ( null == heroLightTypeface )
         {
            heroLightTypeface = Typeface.DEFAULT;
         }
      }
      return heroLightTypeface;
   }

   /**
    * Bisects between 0 and startSize, setting the paint to each midpoint and narrowing toward the
    * size whose bounds width equals width, until the interval is under 0.1 or 50 rounds pass. For
    * example, with startSize 40 the first try is 20; if that is too wide, the range becomes 0–20
    * and the next try is 10. An exact match leaves the range unchanged, and the paint keeps the
    * last tried size rather than the returned one.
    */
   public static float fitTextSize( final String text, final Paint paint, final float width, final float startSize )
   {
      float lower = 0;
      float higher = startSize;
      float middle = higher * 0.5f;
      int iterations = 0;
      final Rect bounds = new Rect();
      while ( iterations < 50 )
      {
         paint.setTextSize( middle );

         paint.getTextBounds( text, 0, text.length(), bounds );
         if ( bounds.width() > width )
         {
            higher = middle;
         }
         else if ( bounds.width() < width )
         {
            lower = middle;
         }
         middle = 0.5f * ( lower + higher );
         if ( higher - lower < 0.1f )
         {
            break;
         }
         ++iterations;
      }
      return middle;
   }
}
