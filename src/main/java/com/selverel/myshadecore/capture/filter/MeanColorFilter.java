package com.selverel.myshadecore.capture.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.TwoInputFilter;

/**
 * Stretches the contrast of the masked pixels around a mean color,
 * mixed in by the effect amount.
 */
public final class MeanColorFilter extends TwoInputFilter {

    private int amountLocation;
    private float amount;
    private int hasMaskLocation;
    private float hasMask;
    private int meanColorLocation;
    private float[] meanColor;

    public MeanColorFilter() {
        // The contrast factor is 1 + 0.7×mask, so a fully masked pixel moves 1.7× as far from
        // meanColor and is then clamped to [0,1]. Example: channel 0.6 with mean 0.5 gives 0.5 +
        // 0.1×1.7 = 0.67. effectAmount 0 leaves the image unchanged. Unlike IntensityMaskFilter,
        // hasMask is thresholded at 0.5 here, not mixed.
        super(
                "varying highp vec2 textureCoordinate;\n"
                        + "uniform sampler2D inputImageTexture;\n"
                        + "uniform sampler2D inputImageTexture2;\n"
                        + "uniform highp float effectAmount;\n"
                        + "uniform highp float hasMask;\n"
                        + "uniform highp vec3 meanColor;\n"
                        + "void main()\n"
                        + "{\n"
                        + "highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                        + "highp float effectMaskValue = textureColor.a;\n" // Initialize from base image. If it has non-opaque alpha use it.
                        + "if (hasMask > 0.5) {\n"
                        + "effectMaskValue = texture2D(inputImageTexture2, textureCoordinate).a;\n"
                        + "}\n"
                        + "highp float contrastFactor = effectMaskValue * 0.7 + 1.0;\n"

                        + "highp vec4 newColor;\n"
                        + "newColor.rgb = textureColor.rgb - meanColor;\n"
                        + "newColor.rgb = newColor.rgb * contrastFactor;\n"
                        + "newColor.rgb = newColor.rgb + meanColor;\n"
                        + "newColor.rgb = clamp(newColor.rgb, 0.0, 1.0);\n"

                        + "newColor.a = textureColor.a;\n"
                        + "highp vec4 outputColor = mix(textureColor, newColor, effectAmount);\n"
                        + "gl_FragColor = outputColor;\n"
                        + "}"
        );
        // Defaults are full amount and a grey mean, while HairHistogramEffect.reset sets the mean
        // to black.
        amount = 1.0f;
        hasMask = 0.0f;
        meanColor = new float[3];
        meanColor[0] = 0.5f;
        meanColor[1] = 0.5f;
        meanColor[2] = 0.5f;
    }

    /**
     * Names must match the shader uniforms, or GL returns -1 and ignores the uploads.
     */
    public void onInit() {
        super.onInit();
        amountLocation = GLES20.glGetUniformLocation(getProgram(), "effectAmount");
        hasMaskLocation = GLES20.glGetUniformLocation(getProgram(), "hasMask");
        meanColorLocation = GLES20.glGetUniformLocation(getProgram(), "meanColor");
    }

    /**
     * Re-sends all three cached values through the setters.
     */
    public void onInitialized() {
        super.onInitialized();
        setMeanColor(meanColor[0], meanColor[1], meanColor[2]);
        setAmount(amount);
        uploadHasMask();
    }

    /**
     * Set the normalized (0 to 1) mean color in the form of 3 float values that represent the RGB.
     *
     * @param mr The normalized (0 to 1) red component.
     * @param mg The normalized (0 to 1) green component.
     * @param mb The normalized (0 to 1) blue component.
     */
    public void setMeanColor(final float mr, final float mg, final float mb) {
        // The same array is overwritten in place. Values outside [0,1] are not clamped here.
        meanColor[0] = mr;
        meanColor[1] = mg;
        meanColor[2] = mb;
        if (isInitialized()) {
            setFloatVec3(meanColorLocation, meanColor);
        }
    }

    /**
     * Set how much of the effect is mixed in
     *
     * @param amount Amount from [0, 1]
     */
    public void setAmount(float amount) {
        // Values outside [0,1] are passed to the shader as given.
        this.amount = amount;
        if (isInitialized()) {
            setFloat(amountLocation, amount);
        }
    }


    public void setHasMask(boolean hasMask) {
        if (hasMask) {
            this.hasMask = 1.f;
        } else {
            this.hasMask = 0.f;
        }
        uploadHasMask();
    }

    private void uploadHasMask() {
        if (isInitialized()) {
            setFloat(hasMaskLocation, this.hasMask);
        }
    }
}
