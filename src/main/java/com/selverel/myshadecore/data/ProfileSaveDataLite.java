/*
 * Compact Gson form of ProfileSaveData that stores gtins instead of product objects, under short
 * keys. toLite converts whole lists, and equality uses the timestamp, as in the full form.
 */
package com.selverel.myshadecore.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProfileSaveDataLite
{
  /**
   * Gson reads and writes these short keys, so renaming one stops already stored JSON from filling
   * that field.
   */
  @SerializedName("ts")
  public String timeStamp;

  @SerializedName("mg")
  public String masterGtin;

  @SerializedName("sg")
  public String swatchGtin;

  @SerializedName("mi")
  public String maskImage;

  @SerializedName("ri")
  public String resultImage;

  @SerializedName("oi")
  public String originalImage;

  @SerializedName("ti")
  public String thumbImage;

  @SerializedName("dp")
  public String dirPrefix;
  
  @SerializedName("lc")
  public String locale;

//convenience method to convert
  static public List<ProfileSaveDataLite> toLite(List<ProfileSaveData> list)
  {
    // Produces one entry per item, in order; each item must meet the constructor's requirement.
    List<ProfileSaveDataLite> ret = new ArrayList<ProfileSaveDataLite>();
    for(ProfileSaveData item : list)
    {
      ret.add(new ProfileSaveDataLite(item));
    }
    return ret;
  }

  public ProfileSaveDataLite()
  {

  }

  /**
   * Needs data.data with both masterData and swatchData non-null. A ProfileSaveData restored
   * through failed lookups has them with the gtins alone.
   */
  public ProfileSaveDataLite(ProfileSaveData data)
  {
    timeStamp = data.timeStamp;
    masterGtin = data.data.masterData.gtin;
    swatchGtin = data.data.swatchData.gtin;
    resultImage = data.resultImage;
    thumbImage = data.thumbImage;
    originalImage = data.originalImage;
    maskImage = data.maskImage;
    dirPrefix = data.dirPrefix;
    locale = data.locale;
  }

  @Override
  public boolean equals(Object o)
  {
    boolean ret = false;
    if(o instanceof ProfileSaveDataLite)
    {
      ProfileSaveDataLite other = (ProfileSaveDataLite)o;
      // Matching on timestamp makes a Lite and the ProfileSaveData built from it identify the same
      // look.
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
