package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Color curve filter: each channel is looked up in its own row of the map texture (red at
 * 0.16666, green at 0.5, blue at 0.83333, as in the lomo curve), then mixed with the original by
 * strength.
 */
public class GPUImageMapFilter extends GPUImageMultiInputFilter {
  /**
   * Example: a red of 0.25 reads the map's red at x 0.25 in the first band. With strength 0.5, the
   * output red lies halfway between 0.25 and that value.
   */
  public static final String MAP_FRAGMENT_SHADER =
      "precision lowp float;"
          + "varying highp vec2 textureCoordinate;"
          + "uniform sampler2D inputImageTexture;"
          + "uniform sampler2D inputImageTexture2;"
          + "uniform float strength;"
          + "void main()"
          + "{"
          + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);"
          + "  vec3 texel = color.rgb;"
          + "  vec3 inputTexel = texel;"
          + "  texel.rgb = vec3("
          + "                  texture2D(inputImageTexture2, vec2(texel.r, 0.16666)).r,"
          + "                  texture2D(inputImageTexture2, vec2(texel.g, 0.5)).g,"
          + "                  texture2D(inputImageTexture2, vec2(texel.b, 0.83333)).b);"
          + "  texel = mix(inputTexel, texel, strength);"
          + "  gl_FragColor = vec4(texel, color.a);"
          + "}";

  /**
   * The y values 1/6, 1/2 and 5/6 are the centres of three equal bands, so the map holds the red,
   * green and blue curves in that order along its height.
   */
  public GPUImageMapFilter(Context context, Bitmap map) {
    // The map binds to inputImageTexture2.
    super(MAP_FRAGMENT_SHADER, map);
  }
}
