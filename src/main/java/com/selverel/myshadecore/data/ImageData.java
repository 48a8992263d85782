/*
 * Holds one source photo together with the masks, hair histogram and color-blocking band derived
 * from it, plus a bounded queue of processed results. The constructor calls setBitmap, which
 * clears every mask and places a default band; setDefaultMaskBitmap then runs the native histogram
 * and mask-region calls and may re-center the band on the mask. The highlight and ribboning masks
 * must match the default mask's size, and their getters allocate them on first use. Processed
 * results collect in the queue, and getTurnItOnBitmap tiles them into a 2x2 grid with a watermark
 * strip below. Only the queue methods are synchronized; all other state is unguarded.
 */
package com.selverel.myshadecore.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.Preconditions;
import com.selverel.myshadecore.helper.AssetPaths;
import com.selverel.myshadecore.nativelink.HairColorJNI;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.queue.CircularFifoQueue;

public class ImageData
{
  public static final String TAG = ImageData.class.getSimpleName();

  /**
   * Capacity of the processed-bitmap queue until setProcessBitmapsLimit changes it; with 1, each
   * new result evicts the previous one.
   */
  public static final int DEFAULT_IMAGE_LIMIT = 1;
  /**
   * Matches the four cells of the 2x2 grid that getTurnItOnBitmap draws.
   */
  public static final int TURN_IT_ON_IMAGE_LIMIT = 4;

  private Bitmap mBitmap;
  private Bitmap mDefaultMask;
  private Bitmap mHighlightMask;
  private Bitmap mRibboningMask;
  /**
   * Filled by the native region call and read as a vertical span: index 1 as the start row and
   * index 3 as the end row.
   */
  private int[] mDefaultMaskRegion;
  /**
   * CircularFifoQueue holds at most its capacity and drops the oldest entry when one is added to a
   * full queue.
   */
  private CircularFifoQueue<Bitmap> mProcessedBitmaps;
  private Bitmap mPreCropBitmap;

  private HairHistogramData mHistogramData;

  private int mColorBlockingStart;
  private int mColorBlockingEnd;

  private boolean mIsColorBlockingSet;

  public ImageData(Bitmap bitmap)
  {
    setBitmap(bitmap);
    mProcessedBitmaps = new CircularFifoQueue<Bitmap>(DEFAULT_IMAGE_LIMIT);
    mDefaultMaskRegion = new int[4];
  }

  public void setBitmap(Bitmap bitmap)
  {
    mBitmap = bitmap;
    mDefaultMask = null;
    mHighlightMask = null;
    mRibboningMask = null;
    // Default band from 40% to 60% of the height, e.g. 1000 rows gives 400 to 600; the bitmap must
    // be non-null because its height is read here.
    mColorBlockingStart = (int)(mBitmap.getHeight() * 0.4);
    mColorBlockingEnd = (int)(mBitmap.getHeight() * 0.6);
    mIsColorBlockingSet = false;
  }

  // NOTE: must be call this after setBitmap
  public void setDefaultMaskBitmap(Bitmap defaultMask)
  {
    // For example, a 642-pixel-wide mask fails because 642 % 4 = 2.
    Preconditions.checkState((defaultMask.getWidth() % 4 == 0), "Mask width should be multiple of 4");

    // Compute the histogram for the image given the mask
    mHistogramData = HairHistogramData.allocate();
    int[] color = new int[3];
    // The native call is given defaultMask and mBitmap, fills the four histogram arrays, writes
    // mean R, G and B into color, and its return value is stored as totalPixels.
    mHistogramData.totalPixels = HairColorJNI.jniCreateHistogramFromImage(
      defaultMask, mBitmap, mHistogramData.rhistogram, mHistogramData.ghistogram,
      mHistogramData.bhistogram, mHistogramData.chistogram, color);
    mHistogramData.meanR = color[0];
    mHistogramData.meanG = color[1];
    mHistogramData.meanB = color[2];

    // Retrieve the mask region
    HairColorJNI.jniGetHairMaskRegion(defaultMask, mDefaultMaskRegion);

    // reset the color blocking region
    if(mDefaultMask == null)
    {
      // Runs only for the first mask after setBitmap, which nulls mDefaultMask, so later masks
      // keep any band set in between; e.g. rows 100 to 300 give height 200, start 180, end 220,
      // and mIsColorBlockingSet is left as it was.
      int height = mDefaultMaskRegion[3] - mDefaultMaskRegion[1];
      mColorBlockingStart = mDefaultMaskRegion[1] + (int)(height * 0.4);
      mColorBlockingEnd = mDefaultMaskRegion[1] + (int)(height * 0.6);
    }

    // Assigned last so that the null test above still sees the previous mask.
    mDefaultMask = defaultMask;
  }

  public void setHighlightMaskBitmap(Bitmap bitmap)
  {
    // Both extra-mask setters require a default mask to be set first, with the same width and
    // height.
    Preconditions.checkState(mDefaultMask != null, "You are setting highlight mask without a default mask. This is bad.");
    Preconditions.checkState(mDefaultMask.getWidth() == bitmap.getWidth(),
      "Mask width should be the same " + mDefaultMask.getWidth() + " vs. " + bitmap.getWidth());
    Preconditions.checkState(mDefaultMask.getHeight() == bitmap.getHeight(),
      "Mask height should be the same " + mDefaultMask.getHeight() + " vs. " + bitmap.getHeight());

    mHighlightMask = bitmap;
  }

  public void setRibboningMaskBitmap(Bitmap bitmap)
  {
    Preconditions.checkState(mDefaultMask != null, "You are setting highlight mask without a default mask. This is bad.");
    Preconditions.checkState(mDefaultMask.getWidth() == bitmap.getWidth(),
      "Mask width should be the same " + mDefaultMask.getWidth() + " vs. " + bitmap.getWidth());
    Preconditions.checkState(mDefaultMask.getHeight() == bitmap.getHeight(),
      "Mask height should be the same " + mDefaultMask.getHeight() + " vs. " + bitmap.getHeight());

    mRibboningMask = bitmap;
  }

  public void setColorBlockingRegion(int start, int end)
  {
    mColorBlockingStart = start;
    mColorBlockingEnd = end;
    mIsColorBlockingSet = true;
  }

  public synchronized void setProcessBitmapsLimit(int limit)
  {
    Preconditions.checkState(limit > 0, "Num processed images but be at least 1");
    // A new queue discards all stored results, even when the limit is unchanged; System.gc only
    // hints that the dropped bitmaps can be reclaimed.
    mProcessedBitmaps = new CircularFifoQueue<Bitmap>(limit);
    System.gc();
  }

  public synchronized void setProcessedBitmap(Bitmap processedBitmap)
  {
    // On a full queue the oldest result is evicted.
    mProcessedBitmaps.add(processedBitmap);
  }

  public int getWidth()
  {
    // Returns -1 when no bitmap is held; the mask getters below use the same sentinel.
    return mBitmap == null ? -1 : mBitmap.getWidth();
  }

  public int getHeight()
  {
    return mBitmap == null ? -1 : mBitmap.getHeight();
  }

  public int getMaskWidth()
  {
    return mDefaultMask == null ? -1 : mDefaultMask.getWidth();
  }

  public int getMaskHeight()
  {
    return mDefaultMask == null ? -1 : mDefaultMask.getHeight();
  }

  public int[] getDefaultMaskRegion()
  {
    // Returns a copy, so callers cannot alter the stored region.
    return mDefaultMaskRegion.clone();
  }

  public boolean hasDefaultMask()
  {
    return mDefaultMask != null;
  }

  public boolean hasHiglightMask()
  {
    return mHighlightMask != null;
  }

  public boolean hasRibboningMask()
  {
    return mRibboningMask != null;
  }

  public Bitmap getBitmap()
  {
    return mBitmap;
  }

  public Bitmap getDefaultMaskBitmap()
  {
    return mDefaultMask;
  }

  public Bitmap getHighlightMaskBitmap()
  {
    if(mDefaultMask == null)
      return null;

    // We want to reuse this for highlight masking
    if(mHighlightMask == null)
    {
      // Allocated once with the default mask's size and config, then reused until setBitmap clears
      // it; with no default mask, null is returned instead.
      mHighlightMask = BitmapUtils.createBitmap(
        mDefaultMask.getWidth(),
        mDefaultMask.getHeight(),
        mDefaultMask.getConfig());
    }
    return mHighlightMask;
  }

  public Bitmap getRibboningMaskBitmap()
  {
    if(mDefaultMask == null)
      return null;

    // We want to reuse this for ribboning masking
    if(mRibboningMask == null)
    {
      mRibboningMask = BitmapUtils.createBitmap(
        mDefaultMask.getWidth(),
        mDefaultMask.getHeight(),
        mDefaultMask.getConfig());
    }
    return mRibboningMask;
  }

  public synchronized List<Bitmap> getProcessedBitmaps()
  {
    // Copied under the lock so callers can iterate while other threads add results.
    return new ArrayList<Bitmap>(mProcessedBitmaps);
  }

  public Bitmap getTurnItOnBitmap()
  {
    // Twice the source width and height, which gives four cells the size of the source.
    Bitmap turnItOn = BitmapUtils.createBitmap(
      mBitmap.getWidth() * 2, mBitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(turnItOn);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Rect rect = new Rect();

    List<Bitmap> bitmaps = getProcessedBitmaps();
    for(int i = 0; i < bitmaps.size(); i++)
    {
      // Cell for index i: i=0 at (0,0), i=1 at (w,0), i=2 at (0,h), i=3 at (w,h); each result is
      // scaled into its cell.
      rect.left = i % 2 * mBitmap.getWidth();
      rect.right = rect.left + mBitmap.getWidth();
      rect.top = i / 2 * mBitmap.getHeight();
      rect.bottom = rect.top + mBitmap.getHeight();

      canvas.drawBitmap(bitmaps.get(i), null, rect, paint);
    }

    return waterMark(turnItOn);
  }

  private Bitmap waterMark(Bitmap turnItOn)
  {
    Bitmap ret = null;
    if(turnItOn != null)
    {
      // The watermark is loaded from assets on every call.
      Bitmap watermark = BitmapUtils.loadBitmap(
        AssetPaths.toAssetUri("gui/virtual_makeover/turniton/MC-VM-TO-Watermark.jpg"));
      int width = watermark.getWidth();
      float height = (float) watermark.getHeight();
      // match the watermark width to turnItOn image width
      int scaled_watermark_height = (int) ((float) turnItOn.getWidth() / (float) width * height);

      ret = BitmapUtils.createBitmap(turnItOn.getWidth(), turnItOn.getHeight() + scaled_watermark_height,
                             Bitmap.Config.ARGB_8888);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Canvas canvas = new Canvas(ret);
      canvas.drawBitmap(turnItOn, 0, 0, paint);
      // The watermark is drawn in the strip below the grid, stretched to full width.
      canvas.drawBitmap(
        watermark,
        null,
        new Rect(
          0,
          turnItOn.getHeight(),
          turnItOn.getWidth(),
          ret.getHeight()
          ),
        paint
      );

    }
    // A null input gives null.
    return ret;

  }

  public HairHistogramData getHistogram()
  {
    return mHistogramData;
  }

  public int getColorBlockingStart()
  {
    return mColorBlockingStart;
  }

  public int getColorBlockingEnd()
  {
    return mColorBlockingEnd;
  }

  public boolean isColorBlockingSet()
  {
    return mIsColorBlockingSet;
  }
}
