/*
 * Pairs a product's master data with one of its swatches.
 */
package com.selverel.myshadecore.data;

public class ProductSwatchMasterData
{
  public ProductMasterData masterData;
  public ProductSwatchData swatchData;

  public boolean equals(ProductSwatchMasterData other)
  {
    // Identity comes from the swatch gtin, the same value hashCode uses.
    return this.swatchData.equals(other.swatchData);
  }

  @Override
  public int hashCode()
  {
    //NOTE: swatch can not be null
    return swatchData.gtin.hashCode();
  }
}
