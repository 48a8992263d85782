/*
 * A shade swatch keyed by gtin, with display name, category, order and hair color data.
 */
package com.selverel.myshadecore.data;

public class ProductSwatchData
{
  public static final String TAG = ProductSwatchData.class.getSimpleName();

  public String gtin;
  public String displayName;
  public String shadeCategory;
  public String imagePath;
  public int orderId;
  public HairColorData hairColor;

  public boolean equals(ProductSwatchData other)
  {
    // This overload takes a ProductSwatchData and compares gtins only.
    return this.gtin.equals(other.gtin);
  }

  public ProductSwatchData clone()
  {
    ProductSwatchData newSwatch = new ProductSwatchData();
    newSwatch.imagePath = imagePath;
    newSwatch.shadeCategory = shadeCategory;
    newSwatch.gtin = gtin;
    // hairColor is cloned, so it must be non-null, and the copy's color can change without
    // touching the original.
    newSwatch.hairColor = hairColor.clone();
    newSwatch.displayName = displayName;
    newSwatch.orderId = orderId;
    return newSwatch;
  }
}
