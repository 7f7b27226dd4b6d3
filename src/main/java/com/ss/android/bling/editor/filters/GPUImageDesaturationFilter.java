/*
 * Changes colour saturation on the GPU by blending each pixel between its luminance and its
 * original colour, keeping alpha. The constructor stores the factor, and onInit runs once the
 * shader program is linked; it looks up the saturationFactor uniform and passes the stored value
 * to it.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageDesaturationFilter extends GPUImageFilter {

    /**
     * A factor of 0 yields gray, 1 leaves the colour unchanged, and values above 1 push channels
     * away from gray. For pure red (1,0,0) the luminance is 0.2125, so a factor of 0.5 gives r =
     * 0.2125 + 0.5 * 0.7875 = 0.60625 and g = b = 0.10625.
     */
    static final String DESATURATION_FRAGMENT_SHADER = ""
            + " precision lowp float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " \n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform lowp float saturationFactor;\n"
            + " \n"
            + " // Values from \"Graphics Shaders: Theory and Practice\" by Bailey and Cunningham\n"
            + " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "     float luminance = dot(textureColor.rgb, luminanceWeighting);\n"
            + "\n"
            + "     vec3 data;\n"
            + "     data.r = luminance + (saturationFactor * (textureColor.r - luminance));\n"
            + "     data.g = luminance + (saturationFactor * (textureColor.g - luminance));\n"
            + "     data.b = luminance + (saturationFactor * (textureColor.b - luminance));\n"
            + "\n"
            + "     gl_FragColor = vec4(data, textureColor.a);\n"
            + " }";

    private float saturationFactor;
    private int saturationFactorLocation;

    public GPUImageDesaturationFilter(final float saturationFactor) {
        super(NO_FILTER_VERTEX_SHADER, DESATURATION_FRAGMENT_SHADER);
        this.saturationFactor = saturationFactor;
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationFactorLocation = GLES20.glGetUniformLocation(getProgram(), "saturationFactor");
        setFloat(saturationFactorLocation, saturationFactor);
    }
}
