/*
 * Makes a black-and-white image: each pixel is reduced to luminance, mapped through a row of a
 * second lookup texture, and blended back with the original by strength. The strength is stored
 * until the GL program exists and is then sent as a uniform.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

//InkWell-一种黑白的平面滤波效果
public class GPUImageInkWellFilter extends GPUImageTwoInputFilter {
  /**
   * Luminance weights are 0.3, 0.6 and 0.1. The grey value picks the x position in the lookup
   * texture at fixed row y = 0.16666. The output alpha is always 1.
   */
  public static final String INKWELL_FRAGMENT_SHADER =
      "precision lowp float;" + "varying highp vec2 textureCoordinate;"
          + "uniform sampler2D inputImageTexture;"
          + "uniform sampler2D inputImageTexture2;" + "uniform float strength;"
          + "void main()" + "{"
          + "vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;"
          + "vec3 inputTexel = texel;"
          + "texel = vec3(dot(vec3(0.3, 0.6, 0.1), texel));"
          + "texel = vec3(texture2D(inputImageTexture2, vec2(texel.r, .16666)).r);"
          + "texel = mix(inputTexel, texel, strength);"
          + "gl_FragColor = vec4(texel, 1.0);" + "}";

  private int strengthLocation;
  private float strength;

  /**
   * The default strength of 1.0 gives the full lookup result with none of the original mixed in.
   */
  public GPUImageInkWellFilter() {
    this(1.0F);
  }

  public GPUImageInkWellFilter(float strength) {
    super(INKWELL_FRAGMENT_SHADER);
    this.strength = strength;
  }

  @Override public void onInit() {
    super.onInit();
    strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
  }

  /**
   * Pushes the strength stored at construction once the program and the uniform location exist.
   */
  @Override public void onInitialized() {
    super.onInitialized();
    setStrength(strength);
  }

  public void setStrength(float strength) {
    this.strength = strength;
    setFloat(strengthLocation, this.strength);
  }
}
