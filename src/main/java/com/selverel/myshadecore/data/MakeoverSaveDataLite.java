/*
 * Compact form of MakeoverSaveData that holds only gtins, the look timestamp and file names, so it
 * can go through Gson with short keys or through an Android Parcel. MakeoverSaveData rebuilds the
 * full objects from these ids.
 */
package com.selverel.myshadecore.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MakeoverSaveDataLite implements Parcelable
{


  static final String MAKEOVER_PREFIX = "makeover_data";

  static final String MAKEOVER_PRE_CROP_IMAGE = "MakeoverPreCropImage.png";
  static final String MAKEOVER_REF_IMAGE = "MakeoverRefImage.png";
  static final String MAKEOVER_MASK_IMAGE = "MakeoverMaskImage.png";

  /**
   * Gson reads and writes these short keys, so renaming one stops already stored JSON from filling
   * that field.
   */
  @SerializedName("dp")
  public String dirPrefix;

  @SerializedName("lts")
  public String lookTimestamp;

  @SerializedName("mg")
  public String masterGtin ;

  @SerializedName("sg")
  public String swatchGtin;

  @SerializedName("ci")
  public String preCropImage;

  @SerializedName("ri")
  public String refImage;

  @SerializedName("mi")
  public String maskImage;

  public MakeoverSaveDataLite()
  {
    
  }

  public MakeoverSaveDataLite(MakeoverSaveData data)
  {
    // Gtins are copied only when a pair exists, and then both swatchData and masterData must be
    // non-null.
    if(data.swatchMasterData != null)
    {
      swatchGtin = data.swatchMasterData.swatchData.gtin;
      masterGtin = data.swatchMasterData.masterData.gtin;
    }
    // Without a working look, lookTimestamp stays null, which MakeoverSaveData reads as no look.
    if(data.workingProfileData != null)
      lookTimestamp = data.workingProfileData.timeStamp;

    dirPrefix = data.dirPrefix;
    preCropImage = data.preCropImage;
    refImage = data.refImage;
    maskImage = data.maskImage;
  }

  @Override
  public int describeContents()
  {
    // 0 because no file descriptors are written.
    return 0;  
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Write order must match the Parcel constructor, since a Parcel holds strings only by
    // position.
    dest.writeString(swatchGtin);
    dest.writeString(masterGtin);
    dest.writeString(lookTimestamp);
    dest.writeString(dirPrefix);
    dest.writeString(preCropImage);
    dest.writeString(refImage);
    dest.writeString(maskImage);
  }

  /**
   * Parcelable requires this CREATOR field to rebuild instances and arrays.
   */
  public static final Parcelable.Creator<MakeoverSaveDataLite> CREATOR = new Parcelable.Creator<MakeoverSaveDataLite>() {

    @Override
    public MakeoverSaveDataLite createFromParcel(Parcel in) 
    {
      return new MakeoverSaveDataLite(in);
    }

    @Override
    public MakeoverSaveDataLite[] newArray(int size) 
    {
      return new MakeoverSaveDataLite[size];
    }
  };

  public MakeoverSaveDataLite(Parcel in)
  {
    // Same order as writeToParcel.
    swatchGtin = in.readString();
    masterGtin = in.readString();
    lookTimestamp = in.readString();
    dirPrefix = in.readString();
    preCropImage = in.readString();
    refImage = in.readString();
    maskImage = in.readString();
  }

  
}
