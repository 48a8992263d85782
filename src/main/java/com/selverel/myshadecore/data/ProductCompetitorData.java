/*
 * Links a product gtin to a competitor's name, UPC and a second gtin.
 */
package com.selverel.myshadecore.data;

public class ProductCompetitorData
{
  public String primaryGTIN;
  public String competitorName;
  public String competitorUPC;
  public String secondaryGTIN;  
}
