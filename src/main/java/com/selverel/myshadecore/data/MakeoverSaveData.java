/*
 * Resolved form of a virtual-makeover save: the working look and the product pair as objects, plus
 * the image file names under a directory prefix. It can be built from the compact
 * MakeoverSaveDataLite by looking the products and the look up again, or built fresh with the
 * second set of file names.
 */
package com.selverel.myshadecore.data;

import com.selverel.myshadecore.async.ProductLookup;
import com.selverel.myshadecore.async.SavedLooks;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout;

public class MakeoverSaveData
{
  /**
   * These defaults only survive the no-argument constructor; the Lite constructor overwrites them,
   * with null if the Lite lacks a value.
   */
  public String dirPrefix = MAKEOVER_PREFIX;
  public String preCropImage = MAKEOVER_PRE_CROP_IMAGE;
  public String refImage = MAKEOVER_REF_IMAGE;
  public String maskImage = MAKEOVER_MASK_IMAGE;
  public ProfileSaveData workingProfileData;
  public ProductSwatchMasterData swatchMasterData;

  final static String MAKEOVER_PREFIX = "makeover_data";

  final static String MAKEOVER_PRE_CROP_IMAGE = "MakeoverPreCropImage.png";
  final static String MAKEOVER_REF_IMAGE = "MakeoverRefImage.png";
  final static String MAKEOVER_MASK_IMAGE = "MakeoverMaskImage.png";

  /**
   * Second set of file names, chosen by the layout constructor.
   */
  final static String MAKEOVER_PRE_CROP_IMAGE2 = "MakeoverPreCropImage2.png";
  final static String MAKEOVER_REF_IMAGE2 = "MakeoverRefImage2.png";
  final static String MAKEOVER_MASK_IMAGE2 = "MakeoverMaskImage2.png";

  // NOTE: for constructing back to original
  public MakeoverSaveData(MakeoverSaveDataLite data)
  {
    // swatchMasterData
    swatchMasterData = new ProductSwatchMasterData();
    // Products are resolved only when both gtins are present; otherwise swatchMasterData is null,
    // the same state MakeoverSaveDataLite leaves its gtins in when there is no pair.
    if(data.masterGtin != null && data.swatchGtin != null)
    {
      swatchMasterData.masterData = ProductLookup.getMasterData(data.masterGtin);
      swatchMasterData.swatchData = ProductLookup.swatchStore.findByGtin(data.swatchGtin);
    }
    else
    {
      swatchMasterData = null;
    }

    // workingProfileData
    if(data.lookTimestamp == null)
    {
      workingProfileData = null;
    }
    else
    {
      // The look is found by its timestamp; a null timestamp means no working look.
      workingProfileData = SavedLooks.findLookByTimeStamp(data.lookTimestamp);
    }

    // direct copy
    dirPrefix = data.dirPrefix;
    preCropImage = data.preCropImage;
    refImage = data.refImage;
    maskImage = data.maskImage;
  }

  // NOTE: for constructing back to SAVE data1
  public MakeoverSaveData(VirtualMakeoverLayout makeoverData){
    // dirPrefix keeps MAKEOVER_PREFIX, and the look and product pair stay null.
    preCropImage = MAKEOVER_PRE_CROP_IMAGE2;
    refImage = MAKEOVER_REF_IMAGE2;
    maskImage = MAKEOVER_MASK_IMAGE2;
  }
  public MakeoverSaveData()
  {

  }
}
