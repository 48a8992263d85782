/*
 * One product gtin and the gtins listed as its alternatives.
 */
package com.selverel.myshadecore.data;

import java.util.ArrayList;

public class ProductAlternativeData 
{
  public String gtin;
  public ArrayList<String> altGtins;
}
