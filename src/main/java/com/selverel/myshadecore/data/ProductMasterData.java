/*
 * Catalog entry for one product, holding brand, category, shade, image paths, review id and color
 * upkeep list. Equality and hashing use the gtin alone.
 */
package com.selverel.myshadecore.data;

import java.util.ArrayList;
import java.util.List;

public class ProductMasterData
{
  public String gtin;
  public String category;
  public String brand;
  public String shadeName;
  public String shadeNumber;
  public String swatchImage;
  public String imagePath;
  public String reviewId;
  public List<ColorUpkeepData> colorUpkeepList;
  

  public ProductMasterData clone()
  {
    // The copy gets its own list but shares the ColorUpkeepData items; a null list stays null.
    ProductMasterData clone = new ProductMasterData();
    clone.gtin = gtin;
    clone.brand = brand;
    clone.category = category;
    clone.shadeName = shadeName;
    clone.shadeNumber = shadeNumber;
    clone.swatchImage = swatchImage;
    clone.imagePath = imagePath;
    clone.reviewId = reviewId;
    if(colorUpkeepList != null)
    {
      clone.colorUpkeepList = new ArrayList<ColorUpkeepData>(colorUpkeepList);
    }
    return clone;
  }
  
  @Override
  public boolean equals(Object o)
  {
    boolean ret = false;
    if(o instanceof ProductMasterData)
    {
      ProductMasterData other = (ProductMasterData)o;
      // Equal when the gtins match and all other fields are ignored; hashCode uses the same gtin,
      // so hash-based collections agree.
      ret = this.gtin.equals(other.gtin);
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
    return gtin.hashCode();
  }
}
