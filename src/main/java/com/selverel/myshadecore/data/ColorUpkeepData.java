/*
 * Plain public holder for one shade's name, image, click URL and title.
 */
package com.selverel.myshadecore.data;

public class ColorUpkeepData
{
    public String shadeName;
    public String imageName;
    public String clickUrl;
    public String displayTitle;
}
