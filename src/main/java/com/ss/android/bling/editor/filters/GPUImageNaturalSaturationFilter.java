/*
 * Adjusts the saturation and brightness of each pixel in HSV space. The adjustment is driven by a
 * signed integer strength and by a second input texture that serves as a one-row curve table. The
 * constructor and setSaturation store the negated strength, onInit finds the shader's ratio
 * uniform, and onInitialized and setSaturation push the stored value to it. A positive stored
 * value takes the shader's boosting branch, a negative one its reducing branch, and zero returns
 * the input unchanged.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * The first input is the image. The second is read only at vertical coordinate 0.5, so only its
 * middle row matters, and its red, green and blue channels each hold a separate curve indexed by a
 * value in [0,1].
 */
public class GPUImageNaturalSaturationFilter extends GPUImageTwoInputFilter {
    /**
     * Converts each pixel to hue, saturation and value with hue in [0,1), then reads the table at
     * the saturation to get a target saturation: the blue channel when ratio is positive, the
     * green when negative, times 2.55. The change is boosted by 1.5 for value below 0.3, easing
     * linearly to 1.0 at 0.5. Value and red-channel corrections, weighted by saturation and hue,
     * are added by branch, scaled by |ratio|/100 and clamped before converting back to RGB. The
     * final ratio test restores the input, since the HSV result overwrites the earlier assignment.
     */
    public static final String VIBRANCE_FRAGMENT_SHADER =
            "precision highp float;   \n" +
                    "varying vec2 textureCoordinate;\n" +
                    "varying vec2 textureCoordinate2;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform int ratio;\n" +
                    "vec4 lookTable(float location)\n" +
                    "{\n" +
                    "   vec4 result;\n" +
                    "   result = texture2D(inputImageTexture2, vec2(location,0.5));\n" +
                    "   return result;\n" +
                    "}\n" +
                    "void main()\n" +
                    " {\n" +
                    "    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    float maxValue = max(textureColor.r, max(textureColor.g, textureColor.b));\n" +
                    "    float minValue = min(textureColor.r, min(textureColor.g, textureColor.b));\n" +
                    "    float v = maxValue;\n" +
                    "    float s = 0.0;\n" +
                    "    float h = 0.0;\n" +
                    "    if(maxValue!=0.0) s = 1.0 - minValue/maxValue;\n" +
                    "    if(maxValue == minValue) h = 0.0;\n" +
                    "    else if(maxValue == textureColor.r && textureColor.g >= textureColor.b)\n" +
                    "       h = (textureColor.g - textureColor.b)/(maxValue-minValue)/6.0;\n" +
                    "    else if(maxValue == textureColor.r && textureColor.g < textureColor.b)\n" +
                    "       h = (textureColor.g - textureColor.b)/(maxValue-minValue)/6.0 +1.0;\n" +
                    "    else if(maxValue == textureColor.g)\n" +
                    "       h = (textureColor.b - textureColor.r)/(maxValue-minValue)/6.0+1.0/3.0;\n" +
                    "    else if(maxValue == textureColor.b)\n" +
                    "       h = (textureColor.r -textureColor.g)/(maxValue-minValue)/6.0 +2.0/3.0;\n" +
                    "   float end_s;\n" +
                    "   float radio_abs;\n" +
                    "   if(ratio<0) radio_abs = float(-ratio);\n" +
                    "   else radio_abs = float(ratio);\n" +
                    "   float r = radio_abs*0.01;\n" +
                    "   vec4 looks = lookTable(s);\n" +
                    "   if(ratio == 0) gl_FragColor = textureColor;\n" +
                    "   else if(ratio > 0)   {\n" +
                    "       \n" +
                    "        end_s = 0.01 *255.0*looks.b;\n" +
                    "   }\n" +
                    "   else \n" +
                    "   {\n" +
                    "       end_s = 0.01 * 255.0*looks.g;\n" +
                    "   }\n" +
                    "   float delta_s = end_s - s;\n" +
                    "   \n" +
                    "   if(v<0.3) delta_s = delta_s*(1.5);\n" +
                    "   else if(v<0.5) delta_s = delta_s*(2.25 - 2.5*v);\n" +
                    "   \n" +
                    "   float delta_v = 0.0;\n" +
                    "   float refine_s = 0.0;\n" +
                    "   vec4 lookv = lookTable(v);\n" +
                    "   if(ratio>0)\n" +
                    "   {\n" +
                    "       if(v<0.1||v>=0.95) delta_v = 0.0;\n" +
                    "       else if(v>= 0.3&&v<0.75) delta_v = 0.02;\n" +
                    "       else delta_v = 0.01;\n\n" +
                    "       refine_s = 0.01*255.0*lookv.r;\n\n" +
                    "       if(s<0.25) refine_s = refine_s*(4.0*s);\n" +
                    "       else refine_s = refine_s*(4.0*(1.0-s)/3.0);\n\n" +
                    "       if(h>5.0/36.0 && h<30.0/36.0) refine_s = 0.0;\n" +
                    "       else if(h>4.0/36.0 && h<=5.0/36.0) refine_s = refine_s * (5.0-h*36.0);\n" +
                    "       else if(h>=30.0/36.0 && h<35.0/36.0) refine_s = refine_s *(7.2*h -6.0);\n" +
                    "       if(h<0.152&&h>0.042) h = h +r*min(1.0/120.0,1.0/60.0 -0.15*abs(h-35.0/360.0));\n" +
                    "   }\n" +
                    "   else\n" +
                    "   {\n" +
                    "           if (v < 0.06 || v >= 0.99) delta_v = 0.0;\n" +
                    "           else if (v < 0.16 || v >= 0.96) delta_v = -0.01;\n" +
                    "           else if (v < 0.18 || v >= 0.94) delta_v = -0.02;\n" +
                    "           else if (v < 0.20 || v >= 0.92) delta_v = -0.03;\n" +
                    "           else if (v < 0.22 || v >= 0.88) delta_v = -0.04;\n" +
                    "           else if (v < 0.24 || v >= 0.85) delta_v = -0.05;\n" +
                    "           else if (v < 0.29 || v >= 0.81) delta_v = -0.06;\n" +
                    "           else if (v < 0.35 || v >= 0.74) delta_v = -0.07;\n" +
                    "           else if (v < 0.44 || v >= 0.68) delta_v = -0.08;\n" +
                    "           else delta_v = -0.09;\n" +
                    "    }\n" +
                    "       if(s<0.2) delta_v = delta_v*5.0*s;\n" +
                    "       else if(s>0.3) delta_v= delta_v*1.428*(1.0-s);\n" +
                    "       v =v+ delta_v * r;\n" +
                    "       s =s+ (delta_s - refine_s*0.5) * r; \n" +
                    "       v = clamp(v,0.0,1.0);\n" +
                    "       s = clamp(s,0.0,1.0);\n" +
                    "       \n" +
                    "       float f;\n" +
                    "       float temp;\n" +
                    "       float p, q, t, k;\n" +
                    "       vec3 rgb;\n" +
                    "       temp = mod(floor(h * 6.0),6.0);\n" +
                    "       f = h * 6.0 - temp;\n" +
                    "       p = min(1.0, v * (1.0 - s));\n" +
                    "       q = min(1.0, v * (1.0 - f * s));\n" +
                    "       t = min(1.0, v * (1.0 - (1.0 - f) * s));\n" +
                    "       k = v;\n" +
                    "       int tempi = int(temp); \n" +
                    "       if(tempi == 0) { rgb.r = k; rgb.g = t; rgb.b = p;}\n" +
                    "       else if(tempi == 1){ rgb.r = q; rgb.g = k; rgb.b = p;}\n" +
                    "       else if(tempi == 2) {rgb.r = p; rgb.g = k; rgb.b = t;}\n" +
                    "       else if(tempi == 3) {rgb.r = p; rgb.g = q; rgb.b = k;}\n" +
                    "       else if(tempi == 4) { rgb.r = t; rgb.g = p; rgb.b = k;} \n" +
                    "       else { rgb.r = k; rgb.g = p; rgb.b = q;} \n" +
                    "       gl_FragColor = vec4(rgb,textureColor.a);\n" +
                    "       if(ratio == 0) gl_FragColor = textureColor;\n" +
                    "     \n" +
                    " }";

    /**
     * Handle of the ratio uniform; it holds a usable value only after onInit has run.
     */
    private int mRatioLocation;
    /**
     * Signed strength as sent to the shader, the negation of what callers pass in: 40 is stored as
     * -40 and selects the reducing branch.
     */
    private int mRatio;

    /**
     * Strength 0 makes the shader output each pixel unchanged.
     */
    public GPUImageNaturalSaturationFilter() {
        this(0);
    }

    /**
     * The shader source is fixed. Only the sign-flipped strength is kept here, to be uploaded once
     * the program exists.
     */
    public GPUImageNaturalSaturationFilter(final int ratio) {
        super(VIBRANCE_FRAGMENT_SHADER);
        mRatio = -ratio;
    }

    @Override
    public void onInit() {
        super.onInit();
        GLES20.glUseProgram(getProgram());
        // Caches the ratio location so that onInitialized and setSaturation can write to it
        // without querying again.
        mRatioLocation = GLES20.glGetUniformLocation(getProgram(), "ratio");
    }

    /**
     * Runs after onInit, so mRatioLocation is valid here. Uploading mRatio at this point also
     * applies a strength that setSaturation stored before initialization.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setInteger(mRatioLocation, mRatio);
    }

    /**
     * Flips the sign like the constructor: 25 becomes -25, which takes the reducing branch scaled
     * by 0.25, and -25 becomes 25. The value is kept in mRatio so that a later onInitialized
     * uploads it again.
     */
    public void setSaturation(final int ratio) {
        mRatio = -ratio;
        setInteger(mRatioLocation, -ratio);
    }
}
