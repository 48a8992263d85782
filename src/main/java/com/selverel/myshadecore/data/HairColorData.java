/*
 * Mutable record of one hair color: name, shade number, swatch file and histogram. equals compares
 * only the name and the swatch, and clone deep-copies the histogram.
 */
package com.selverel.myshadecore.data;

public class HairColorData
{
    static final String TAG = HairColorData.class.getSimpleName();

    public String displayName = null;

    public String shadeNumber = null;

    public HairHistogramData histogram = new HairHistogramData();

    public String swatchFile = null;

    @Override
    public boolean equals(Object other)
    {
        boolean equals = false;

        if (other instanceof HairColorData)
        {
            HairColorData color = (HairColorData)other;
            // Each field is compared null-safely, so two colors with equal names and swatches are
            // equal even when their shade numbers or histograms differ.
            equals = (color.displayName == null ? this.displayName == null
                            : color.displayName.equals(this.displayName)) &&
                    (color.swatchFile == null ? this.swatchFile == null
                            : color.swatchFile.equals(this.swatchFile));
        }
        else
        {
            // Null and objects of any other type give false here.
            equals = super.equals(other);
        }

        return equals;
    }

    @Override
    public HairColorData clone()
    {
        HairColorData hcdClone = new HairColorData();
        hcdClone.displayName = this.displayName;
        hcdClone.shadeNumber = this.shadeNumber;
        hcdClone.histogram = this.histogram.clone();
        hcdClone.swatchFile = this.swatchFile;
        return hcdClone;
    }
}
