/*
 * Inverts the red, green and blue channels of each pixel and keeps alpha. It is used before the
 * blur stages of the auto-beauty chain.
 */
package com.ss.android.bling.editor.filters;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageInvertFilter  extends GPUImageFilter {
  /**
   * Each channel becomes 1.0 minus its value, e.g. 0.2 becomes 0.8.
   */
  static final String INVERT_FRAGMENT_SHADER = " precision lowp float;\n" +
      " varying highp vec2 textureCoordinate;\n" +
      " uniform sampler2D inputImageTexture;\n" +
      " \n" +
      " void main()\n" +
      " {\n" +
      "     vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
      "     \n" +
      "     vec3 data = vec3(1.0) - textureColor.rgb;\n" +
      "     \n" +
      "     gl_FragColor = vec4(data, textureColor.a);\n" +
    " }";

  public GPUImageInvertFilter() {
    super(NO_FILTER_VERTEX_SHADER, INVERT_FRAGMENT_SHADER);
  }
}
