/*
 * One user review: reviewer details, text and three ratings.
 */
package com.selverel.myshadecore.data;

public class ProductReviewData
{
  public String userName;
  public String startingColor;
  public String hairTexture;
  public String grays;
  public String title;
  public String comment;
  public String date;
  //Reviews info
  public double mainRating = -1;
  public double qualityRating = -1;
  public double valueRating = -1;
}
