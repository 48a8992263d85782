package com.selverel.myshadecore.capture.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.ExtraTextureFilter;

/**
 * Edits a bitmap such that mask (alpha>0) pixels are mixed to the
 * target color selected. The amount of mixing is proportional to
 * the intensity parameter and alpha value of the mask bitmap.
 * Requires a mask where alpha channel is black-white.
 */
public final class IntensityMaskFilter extends ExtraTextureFilter {
	
	private int mIntensityLocation;
	private float mIntensity;
	
	private int mHasMaskLocation;
	private float mHasMask;

	public IntensityMaskFilter() {
		    // Lookup chain: the gray level picks a texel of the user lookup, whose r + g×256
		    // (65280 = 255×256) forms an index clamped to 1023. Texel index/4 and channel index%4
		    // of row 0.25 give the target bucket read on row 0.75. Example: gray 0.5 maps to x =
		    // (127.5+0.5)/256 = 0.5; index 1023 maps to texel 255, channel 3. With hasMask 0 the
		    // base alpha weights the mix; with 1 the mask alpha does.
		    super(  "varying highp vec2 textureCoordinate;\n"
	                +"uniform sampler2D inputImageTexture;\n"//the base image
	                +"uniform sampler2D inputImageTexture2;\n"//the mask image
	                +"uniform sampler2D inputImageTexture3;\n"//the user histogram lookup
	                +"uniform sampler2D inputImageTexture4;\n"//the target color histogram lookup
	                +"uniform highp float intensity;\n" //intensity value from [0,1]
	                +"uniform highp float hasMask;\n"
	                +"void main()\n"
	                +"{\n"
	                	+"lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" //baseImage value
	            		//grayscale
		    		+"highp float grayTextureCoordinateX = dot(textureColor.rgb, vec3(0.33, 0.34, 0.33));\n"
		    		//transform gray value to the middle of gray texture (i.e. grayscale to bucket row selector)
		    		+"grayTextureCoordinateX = ((grayTextureCoordinateX * 255.0) + 0.5) / 256.0;\n"
		    		+"highp float grayTextureCoordinateY = 0.5;\n"
		    		+"highp vec2 grayTextureCoordinate = vec2(grayTextureCoordinateX, grayTextureCoordinateY);\n"
		    		+"highp vec4 percentVec4 = texture2D(inputImageTexture3, grayTextureCoordinate);\n"
		    		
		    		+"highp float percentIndexFloat = (percentVec4.r * 255.0) + (percentVec4.g * 65280.0);\n"
		    		+"percentIndexFloat = min(percentIndexFloat, 1023.0);\n"
		    		+"percentIndexFloat = floor(percentIndexFloat);\n"
					+"highp float percentTextureCoordinateX = (floor(percentIndexFloat/4.0) + 0.5)/256.0;\n"//num bars
					+"highp float percentTextureCoordinateY = 0.25;\n"
					+"highp vec2 percentTextureCoordinate = vec2(percentTextureCoordinateX, percentTextureCoordinateY);\n"
					+"highp float percentComponentFloat = mod(percentIndexFloat, 4.0);\n"//which channel to access
					+"highp int percentComponentInt = int(percentComponentFloat);\n"
					+"highp float grayIndexF = texture2D(inputImageTexture4, percentTextureCoordinate)[percentComponentInt];\n"
					
					//using grayIndex to access the appropriate target color bucket
					+"highp float targetColorTextureCoordinateX = ((grayIndexF * 255.0) + 0.5)/256.0;\n"
					+"highp float targetColorTextureCoordinateY = 0.75;\n"
					+"highp vec2 targetColorTextureCoordinate = vec2(targetColorTextureCoordinateX, targetColorTextureCoordinateY);\n"
					+"lowp vec4 targetColor = texture2D(inputImageTexture4, targetColorTextureCoordinate);\n"
	            	
	                +"lowp float alpha = intensity;\n"
	                +"lowp float maskAlpha = textureColor.a;\n"
	                +"lowp vec4 maskColor = texture2D(inputImageTexture2, textureCoordinate);\n"
	                +"maskAlpha = mix(maskAlpha, maskColor.a, hasMask);\n"
	                +"lowp vec4 finalColor = mix(textureColor, targetColor, alpha * maskAlpha);\n"
	                +"gl_FragColor = finalColor;\n"
	            +"}"
	    );
	    // Matches the intensity HairHistogramEffect.reset sets.
	    this.mIntensity = 0.8f;
	    this.mHasMask = 0.f;
	}
	
    /**
     * Names must match the shader uniforms. An unknown name yields location -1, and GL silently
     * ignores uploads to it.
     */
    @Override
    public void onInit() {
    		super.onInit();
    		this.mIntensityLocation = GLES20.glGetUniformLocation(this.getProgram(), "intensity");
    		this.mHasMaskLocation = GLES20.glGetUniformLocation(this.getProgram(), "hasMask");
    }
    
    /**
     * Re-sends the cached intensity and hasMask through the same paths the setters use.
     */
    public void onInitialized() {
    		super.onInitialized();
        this.setIntensity(this.mIntensity);
        uploadHasMask();
	}
	
	/**
	 * The value is always cached, but it is only uploaded when n is true.
	 */
	public void setIntensity(float intensity){
		this.mIntensity = intensity;
		if (this.isInitialized())
			this.setFloat(this.mIntensityLocation, this.mIntensity);
	}
	
	/**
	 * Stored as 0 or 1 because the shader uses it directly as a mix weight.
	 */
	public void setHasMask(boolean hasMask){
		if (hasMask)
			this.mHasMask = 1.f;
		else
			this.mHasMask = 0.f;
		uploadHasMask();
	}
	
	private void uploadHasMask(){
		if (this.isInitialized())
			this.setFloat(this.mHasMaskLocation, this.mHasMask);
	}
	
}
