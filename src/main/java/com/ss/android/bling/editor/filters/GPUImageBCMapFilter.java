/*
 * Applies a per-channel curve lookup for contrast: each colour channel picks a column of a second
 * map texture, and the contrast setting picks the row. The constructor stores the setting and the
 * bitmap, and onInit sends the setting to the shader once the program exists.
 */
package com.ss.android.bling.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

public class GPUImageBCMapFilter extends GPUImageMultiInputFilter {
  /**
   * A contrast of 0 passes the pixel through unchanged. Otherwise row (contrast+150)/300 is read,
   * so -150..150 spans the map's full height; for example, 30 gives row 0.6. Output alpha is 1.
   */
  public static final String BCMAP_FRAGMENT_SHADER =
      "varying highp vec2 textureCoordinate;\n"
          + " varying highp vec2 textureCoordinate2;\n"
          + "\n"
          + " uniform sampler2D inputImageTexture;\n"
          + " uniform sampler2D inputImageTexture2;\n"
          + " uniform int contrast;\n"
          + " \n"
          + " void main()\n"
          + " {\n"
          + "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
          + "    if(contrast==0)    { gl_FragColor = textureColor;}\n"
          + "    else\n"
          + "    {\n"
          + "       highp float contrastIndex;\n"
          + "       contrastIndex = float(contrast);\n"
          + "       contrastIndex = (contrastIndex+150.0)/300.0;\n"
          + "       highp vec2 maprIdx = vec2(textureColor.r,contrastIndex);\n"
          + "       highp vec2 mapgIdx = vec2(textureColor.g,contrastIndex);\n"
          + "       highp vec2 mapbIdx = vec2(textureColor.b,contrastIndex);\n"
          + "       mediump vec4 textureColor2r = texture2D(inputImageTexture2, maprIdx);\n"
          + "       mediump vec4 textureColor2g = texture2D(inputImageTexture2, mapgIdx);\n"
          + "       mediump vec4 textureColor2b = texture2D(inputImageTexture2, mapbIdx);\n"
          + "       gl_FragColor = vec4(textureColor2r.r,textureColor2g.g,textureColor2b.b,1.0);\n"
          + "    }\n"
          + " }";
  private int mContrastLocation;
  private int mContrast;

  // brightness contrast
  public GPUImageBCMapFilter(Context context,int contrast, Bitmap bitmap) {
    super(BCMAP_FRAGMENT_SHADER,bitmap);
    mContrast = contrast;
  }

  @Override public void onInit() {
    super.onInit();
    // The location is looked up only after super.onInit has linked the program, and the stored
    // setting is then sent through the base setter.
    mContrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    setInteger(mContrastLocation,mContrast);
  }

  @Override public void onInitialized() {
    super.onInitialized();
  }

}
