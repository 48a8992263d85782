package com.selverel.myshadecore.data;

/**
 * Holds red, green, blue and combined histograms of hair color, with the
 * mean channel values and the pixel count.
 */
public class HairHistogramData
{
    public int rhistogram[] = null;
    public int ghistogram[] = null;
    public int bhistogram[] = null;

    public int chistogram[] = null;
    
    public int meanR = 0;
    public int meanG = 0;
    public int meanB = 0;
    
    public int totalPixels = 0;

    // true once all four histograms are set
    public boolean isInitialized()
    {
        return rhistogram != null && ghistogram != null && bhistogram != null && chistogram != null;
    }
    /**
     * allocate empty arrays for the four histograms, and set default values
     * @return the new histogram data
     */
    public static HairHistogramData allocate()
    {
        HairHistogramData hhd = new HairHistogramData();
        // Each histogram gets 256 zeroed bins, so the result passes isInitialized(); the zeroing
        // below repeats the field defaults.
        hhd.rhistogram = new int[256];
        hhd.ghistogram = new int[256];
        hhd.bhistogram = new int[256];
        hhd.chistogram = new int[256];
        hhd.meanR = 0;
        hhd.meanG = 0;
        hhd.meanB = 0;
        hhd.totalPixels = 0;
        return hhd;
    }

    @Override
    public HairHistogramData clone()
    {
        // Copies into fresh 256-bin arrays, so all four source arrays must be non-null and at most
        // 256 long, or arraycopy throws; shorter ones leave the upper bins zero.
        HairHistogramData hhdClone = HairHistogramData.allocate();
        System.arraycopy(this.rhistogram, 0, hhdClone.rhistogram, 0, this.rhistogram.length);
        System.arraycopy(this.ghistogram, 0, hhdClone.ghistogram, 0, this.ghistogram.length);
        System.arraycopy(this.bhistogram, 0, hhdClone.bhistogram, 0, this.bhistogram.length);
        System.arraycopy(this.chistogram, 0, hhdClone.chistogram, 0, this.chistogram.length);
        hhdClone.meanR = this.meanR;
        hhdClone.meanG = this.meanG;
        hhdClone.meanB = this.meanB;
        hhdClone.totalPixels = this.totalPixels;
        return hhdClone;
    }
}
