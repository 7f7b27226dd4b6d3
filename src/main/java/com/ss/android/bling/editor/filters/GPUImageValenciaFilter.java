package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;

/**
 * Each channel goes through its row of the map (0.16666, 0.5, 0.83333), then through the
 * gradient map, whose x is the pixel's luminance and y the channel's value, so dark and light
 * tones are tinted apart. The result is mixed with the original by strength.
 */
public class GPUImageValenciaFilter extends GPUImageMultiInputFilter {
  /**
   * Luma uses the curved color, not the input. The weights sum to 1, so a grey curved to 0.6 on
   * every channel reads the gradient map at (0.6, 0.6).
   */
  public static final String VALENCIA_FRAGMENT_SHADER =
      "precision lowp float;"
          + "varying highp vec2 textureCoordinate;"
          + "uniform sampler2D inputImageTexture;"
          + "uniform sampler2D inputImageTexture2;"
          + "uniform sampler2D inputImageTexture3;"
          + "uniform float strength;"
          + "void main()"
          + "{"
          + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);"
          + "  vec3 texel = color.rgb;"
          + "  vec3 inputTexel = texel;"
          + "  texel = vec3("
          + "              texture2D(inputImageTexture2, vec2(texel.r, 0.16666)).r,"
          + "              texture2D(inputImageTexture2, vec2(texel.g, 0.5)).g,"
          + "              texture2D(inputImageTexture2, vec2(texel.b, 0.83333)).b);"
          + "  float luma = dot(vec3(0.299, 0.587, 0.114), texel);"
          + "  texel = vec3("
          + "              texture2D(inputImageTexture3, vec2(luma, texel.r)).r,"
          + "              texture2D(inputImageTexture3, vec2(luma, texel.g)).g,"
          + "              texture2D(inputImageTexture3, vec2(luma, texel.b)).b);"
          + "  texel = mix(inputTexel, texel, strength);"
          + "  gl_FragColor = vec4(texel, color.a);"
          + "}";

  /**
   * The map needs the same three-band layout as GPUImageMapFilter's. The gradient map's x runs
   * over luminance and its y over the channel value.
   */
  public GPUImageValenciaFilter(Bitmap map, Bitmap gradientMap) {
    // The map binds to inputImageTexture2 and the gradient map to inputImageTexture3.
    super(VALENCIA_FRAGMENT_SHADER, map, gradientMap);
  }
}
