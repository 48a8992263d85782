/*
 * Resolved form of a saved look: the product pair as objects, image file names, directory prefix
 * and locale, keyed by timestamp. toData and the constructor rebuild it from ProfileSaveDataLite
 * by product lookup, and equality uses the timestamp alone.
 */
package com.selverel.myshadecore.data;

import com.selverel.myshadecore.async.ProductLookup;

import java.util.ArrayList;
import java.util.List;

public class ProfileSaveData
{
  public String timeStamp;
  public ProductSwatchMasterData data;
  public String maskImage;
  public String resultImage;
  public String originalImage;
  public String thumbImage;
  public String dirPrefix;
  public String locale;

  public static List<ProfileSaveData> toData(List<ProfileSaveDataLite> list)
  {
    // Produces a new list with one converted entry per input item, in the same order.
    List<ProfileSaveData> ret = new ArrayList<ProfileSaveData>();
    for(ProfileSaveDataLite item : list)
    {
      ret.add(new ProfileSaveData(item));
    }
    return ret;
  }

  public ProfileSaveData()
  {

  }

  // NOTE: for constructing back to original
  public ProfileSaveData(ProfileSaveDataLite data)
  {
    timeStamp = data.timeStamp;
    this.data = new ProductSwatchMasterData();
    // Any exception from a lookup is treated as not found, which leaves that part null until the
    // placeholder step below.
    try
    {
      this.data.swatchData = ProductLookup.getSwatchForGtin(data.masterGtin);
    }
    catch (Exception e)
    {
      this.data.swatchData = null;
    }

    try
    {
      this.data.masterData = ProductLookup.getMasterData(data.masterGtin);
    }
    catch (Exception e)
    {
      this.data.masterData = null;
    }
    // A product missing from this region's catalog (a look saved in another region) keeps its
    // gtins, so persisting the list writes the look back unchanged.
    if (this.data.masterData == null) { this.data.masterData = new ProductMasterData(); this.data.masterData.gtin = data.masterGtin; }
    if (this.data.swatchData == null) { this.data.swatchData = new ProductSwatchData(); this.data.swatchData.gtin = data.swatchGtin; }

    resultImage = data.resultImage;
    thumbImage = data.thumbImage;
    originalImage = data.originalImage;
    maskImage = data.maskImage;
    dirPrefix = data.dirPrefix;
    this.locale = data.locale;
    // A Lite record without a locale gets "en_US".
    if(this.locale == null)
    {
      this.locale = "en_US";
    }
  }

  @Override
  public boolean equals(Object o)
  {
    boolean ret = false;
    if(o instanceof ProfileSaveData)
    {
      ProfileSaveData other = (ProfileSaveData)o;
      // The timestamp alone identifies a look, the same rule ProfileSaveDataLite uses.
      ret = this.timeStamp.equals(other.timeStamp);
    }
    else
    {
      ret = super.equals(o);
    }
    return ret;
  }

  @Override
  public int hashCode()
  {
    return this.timeStamp.hashCode();
  }
}
