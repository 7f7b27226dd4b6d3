package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stretches the range [minValue, maxValue] (0..255 scale) to 0..1, e.g. min 20 and max 220 map
 * input 120 to (120-20)/200 = 0.5. Output alpha is always 1.
 */
public class GPUImageAContrastFilter extends GPUImageFilter {
  private int maxValueLocation;
  private int minValueLocation;
  private float maxValue;
  private float minValue;
  public static final String AUTO_CONTRAST_FRAGMENT_SHADER =
           "precision highp float;\n"
          + "uniform sampler2D inputImageTexture;\n"
          + "varying highp vec2 textureCoordinate;\n"
          + "uniform float maxValue;\n"
          + "uniform float minValue;\n"
          + "void main()\n"
          + "{\n"
          + "   vec4 centralColor;\n"
          + "  float k;\n"
          + " float b;\n"
          + "b = minValue/(maxValue-minValue);\n"
          + "   k = 1.0/(maxValue-minValue);\n"
          + "  centralColor = texture2D(inputImageTexture, textureCoordinate);\n"
          + "vec4 outcolor;\n"
          + "outcolor = vec4(centralColor.r*k,centralColor.g*k,centralColor.b*k,0.0);\n"
          + "   outcolor = outcolor -vec4(b);clamp(outcolor,vec4(0.0),vec4(1.0));\n"
          + "   gl_FragColor = vec4(outcolor.rgb, 1.0);\n"
          + " } \n"
          ;

  /**
   * Arguments are on a 0..255 scale and are divided by 255 here; maxValue equal to minValue makes
   * the shader divide by zero.
   */
  public GPUImageAContrastFilter(float maxValue,float minValue) {
    super(NO_FILTER_VERTEX_SHADER,AUTO_CONTRAST_FRAGMENT_SHADER);
    this.maxValue = maxValue/255.0f;
    this.minValue = minValue/255.0f;
  }

  /**
   * Uniforms can only be located once the program is linked by super.onInit(), so both values are
   * pushed here rather than in the constructor.
   */
  @Override public void onInit() {
    super.onInit();
    maxValueLocation = GLES20.glGetUniformLocation(getProgram(), "maxValue");
    minValueLocation = GLES20.glGetUniformLocation(getProgram(), "minValue");
    setFloat(maxValueLocation, maxValue);
    setFloat(minValueLocation, minValue);
  }

}
