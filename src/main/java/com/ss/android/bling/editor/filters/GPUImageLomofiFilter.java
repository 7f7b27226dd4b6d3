/*
 * Lomo effect using two lookup textures: per-channel colour curves, then a vignette that depends
 * on distance from the centre. The result is mixed with the original by strength. The
 * input-texture handling comes from GPUImageMultiInputFilter.
 */
package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;

//Lomo滤镜效果
public class GPUImageLomofiFilter extends GPUImageMultiInputFilter {
  /**
   * Each channel reads its curve from its own row of texture 2 (y = 1/6, 1/2, 5/6). Then d is the
   * squared distance from the centre in [-1,1] space, ranging from 0 at the centre to 2 at the
   * corners. It indexes texture 3 along x, with the channel value along y.
   */
  public static final String LOMOFI_FRAGMENT_SHADER =
      "precision lowp float;"
          + "varying highp vec2 textureCoordinate;"
          + "uniform sampler2D inputImageTexture;"
          + "uniform sampler2D inputImageTexture2;"
          + "uniform sampler2D inputImageTexture3;"
          + "uniform float strength;"
          + "void main()"
          + "{"
          + "  vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;"
          + "  vec3 inputTexel = texel;"
          + "  vec2 red = vec2(texel.r, 0.16666);"
          + "  vec2 green = vec2(texel.g, 0.5);"
          + "  vec2 blue = vec2(texel.b, 0.83333);"
          + "  texel.rgb = vec3("
          + "                  texture2D(inputImageTexture2, red).r,"
          + "                 texture2D(inputImageTexture2, green).g,"
          + "                texture2D(inputImageTexture2, blue).b);"
          + " vec2 tc = (2.0 * textureCoordinate) - 1.0;"
          + " float d = dot(tc, tc);"
          + " vec2 lookup = vec2(d, texel.r);"
          + " texel.r = texture2D(inputImageTexture3, lookup).r;"
          + " lookup.y = texel.g;"
          + " texel.g = texture2D(inputImageTexture3, lookup).g;"
          + " lookup.y = texel.b;"
          + " texel.b  = texture2D(inputImageTexture3, lookup).b;"
          + " texel = mix(inputTexel, texel, strength);"
          + " gl_FragColor = vec4(texel, 1.0);"
          + "}";

  /**
   * Argument order sets the sampler names: lomo becomes inputImageTexture2 and vignette becomes
   * inputImageTexture3.
   */
  public GPUImageLomofiFilter(Bitmap lomo, Bitmap vignette) {
    super(LOMOFI_FRAGMENT_SHADER, lomo, vignette);
  }
}
