package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Color lookup through a 512x512 table (the second input): 64 blue slices of 64x64 red/green,
 * laid out 8 by 8. The looked-up color is mixed with the original by intensity, so 0 keeps the
 * image and 1 applies the table fully (the library's own lookup filter has no intensity).
 */
public class GPUImageLookupFixFilter extends GPUImageTwoInputFilter {
  /**
   * Example: blue 0.5 gives blueColor 31.5, so slices 31 and 32. Slice 31 sits at column 7, row 3
   * and slice 32 at column 0, row 4 of the 8 by 8 grid. fract 0.5 then mixes the two halfway.
   */
  public static final String LOOKUP_FIX_FRAGMENT_SHADER =
      "precision highp float;\n"
          + " varying highp vec2 textureCoordinate;\n"
          + " varying highp vec2 textureCoordinate2;\n"
          + "\n"
          + " uniform sampler2D inputImageTexture;\n"
          + " uniform sampler2D inputImageTexture2;\n"
          + " uniform lowp float intensity;\n"
          + "\n"
          + " void main()\n"
          + " {\n"
          + "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
          + "     // blue picks two neighbouring slices, red and green the cell inside each\n"
          + "     highp float blueColor = textureColor.b * 63.0;\n"
          + "     highp float slice1 = floor(blueColor);\n"
          + "     highp float slice2 = min(slice1 + 1.0, 63.0);\n"
          + "     highp vec2 quad1 = vec2(slice1 - 8.0 * floor(slice1 / 8.0), floor(slice1 / 8.0));\n"
          + "     highp vec2 quad2 = vec2(slice2 - 8.0 * floor(slice2 / 8.0), floor(slice2 / 8.0));\n"
          + "     // half a texel in from each edge so neighbouring slices never bleed in\n"
          + "     highp vec2 cell = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * textureColor.rg;\n"
          + "     highp vec2 texPos1 = quad1 * 0.125 + cell;\n"
          + "     highp vec2 texPos2 = quad2 * 0.125 + cell;\n"
          + "     lowp vec4 newColor1 = texture2D(inputImageTexture2, texPos1);\n"
          + "     lowp vec4 newColor2 = texture2D(inputImageTexture2, texPos2);\n"
          + "     lowp vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n"
          + "     gl_FragColor = mix(textureColor, vec4(newColor.rgb, textureColor.a), intensity);\n"
          + " }";

  /**
   * Set in onInit, once the program is linked.
   */
  private int intensityLocation;
  private float intensity;

  /**
   * Fixed for the filter's life: there is no setter, and the value is sent once, in onInitialized.
   */
  public GPUImageLookupFixFilter(float intensity) {
    super(LOOKUP_FIX_FRAGMENT_SHADER);
    this.intensity = intensity;
  }

  @Override public void onInit() {
    super.onInit();
    // GL gives -1 when the linked program has no active uniform of that name.
    intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
  }

  @Override public void onInitialized() {
    super.onInitialized();
    // The location is only known once onInit has linked the program.
    setFloat(intensityLocation, intensity);
  }
}
