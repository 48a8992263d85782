/*
 * A trend entry: image name, description text and a linked product gtin.
 */
package com.selverel.myshadecore.data;

public class TrendData
{
  public String imageName;
  public String trendsDescription; 
  public String trendGtin;
}
