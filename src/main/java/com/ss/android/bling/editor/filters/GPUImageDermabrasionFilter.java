/*
 * Smooths skin-like pixels with an edge-preserving blur whose tolerance comes from a lookup
 * texture. The fragment shader is generated in code with a fixed grid of taps. The constructors
 * store the image size, the mix value and a brightness threshold converted to a 0..1 scale. onInit
 * looks up the uniforms and sends these values, including per-texel offsets derived from the image
 * size.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class GPUImageDermabrasionFilter extends GPUImageTwoInputFilter {
  private int iWidth;
  private int iHeight;
  private float value;
  private float grayThr;

  /**
   * A pixel is smoothed only if its max channel exceeds both grayThr and 0.3, its hue in degrees
   * is below 75 and its saturation is above 0.06. Other pixels are output unchanged with alpha 1.
   * The tolerance is the second texture's green at x equal to the pixel's red, divided by 8.
   */
  private static String initFragmentString(int radius, float thr) {
    int iRadius = 6;
    int step_skip = 3;
    float fStep_skip = 3.0f;
    String SURFACE_BLUR_FRAGMENT_SHADER =
        " varying highp vec2 textureCoordinate;\n"
            + " \n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform sampler2D inputImageTexture2;\n"
            + " uniform highp float value;\n"
            + " uniform highp float grayThr;\n"
            + " uniform highp float texelWidthOffset;\n"
            + " uniform highp float texelHeightOffset;\n"
            + "     \n"
            + "     void main()\n"
            + "     {\n"
            + "     highp vec4 sum = vec4(0.0);\n"
            + "     highp vec4 nowdata=texture2D(inputImageTexture, textureCoordinate);\n"
            + "     highp vec4 datatmp;\n"
            + "     highp vec4 weight = vec4(1.0);\n"
            + "     highp vec4 k;\n"
            + "     sum += nowdata;\n"
            + "     highp float tdm=nowdata.r;\n"
            + "     highp vec4 paraArray =  texture2D(inputImageTexture2, vec2(tdm, 0.5));\n"
            + "     paraArray = paraArray/8.0;\n"
            + "     lowp float r = nowdata.r;\n"
            + "     lowp float g = nowdata.g;\n"
            + "     lowp float b = nowdata.b;\n"
            + "     lowp float maxValue = max(r, max(g, b));\n"
            + "     lowp float minValue = min(r, min(g, b));\n"
            + "     lowp float hue = 0.0;\n"
            + " float vv = maxValue;\n"
            + "   float ss;\n"
            + " if(vv == 0.0) ss = 0.0;\n"
            + " else ss = (vv - minValue)/vv;\n"
            + "     vec4 outcolor;\n"
            + "     if (maxValue == minValue)\n"
            + "     {\n"
            + "     hue = 0.0;\n"
            + "     }\n"
            + "     else if (maxValue == r && g >= b)\n"
            + "     {\n"
            + "     hue = 60.0 * (g - b) / (maxValue - minValue);\n"
            + "     }\n"
            + "     else if (maxValue == r && g < b)\n"
            + "     {\n"
            + "     hue = 60.0 * (g - b) / (maxValue - minValue) + 360.0;\n"
            + "     }\n"
            + "     else if (maxValue == g)\n"
            + "     {\n"
            + "     hue = 60.0 * (b - r) / (maxValue - minValue) + 120.0;\n"
            + "     }\n"
            + "     else if (maxValue == b)\n"
            + "     {\n"
            + "     hue = 60.0 * (r - g) / (maxValue - minValue) + 240.0;\n"
            + "     }\n"
            + "     if ((maxValue>grayThr)&&(hue<75.0&&(vv>0.3)&&(ss>0.06))){\n";
    // r and c each take -6, -3, 0, 3 and 6, giving 25 taps at offsets of r·3 texels, up to 18
    // texels from the pixel. The (0,0) tap adds the centre again on top of its starting weight of
    // 1.
    for (int r = -iRadius; r <= iRadius; r += step_skip) {
      for (int c = -iRadius; c <= iRadius; c += step_skip) {
        // Locale.US keeps the decimal separator a period, as GLSL requires. Each tap's per-channel
        // weight falls linearly with its difference from the centre: with tolerance 0.04 the
        // cutoff is 0.1, so a difference of 0.05 weighs 0.5.
        SURFACE_BLUR_FRAGMENT_SHADER += String.format(Locale.US, "    datatmp = texture2D(inputImageTexture, textureCoordinate-vec2(%.2f*texelWidthOffset,%.2f*texelHeightOffset));\n" +
                    "    k = clamp(vec4(1.0) - abs(datatmp-nowdata)/(2.5*paraArray.g),0.0,1.0);\n" +
                    "    weight += k;\n" +
                    "    sum += k*datatmp;\n",
            r * fStep_skip, c * fStep_skip);
      }
    }
    // The tiny addend keeps the division finite, and value then blends the result back toward the
    // original pixel.
    SURFACE_BLUR_FRAGMENT_SHADER += "sum = clamp(sum/(weight+0.000001),0.0,1.0);\n" +
        "       sum.rgb = mix(sum.rgb,nowdata.rgb,value);\n;" +
        "           gl_FragColor=vec4(sum.rgb,1.0);\n" +
        "}\n" +
        "else{\n" +
        "\t  gl_FragColor=vec4(nowdata.rgb,1.0);}\n" +
        "}\n";


    Log.e("shader", SURFACE_BLUR_FRAGMENT_SHADER);

    return SURFACE_BLUR_FRAGMENT_SHADER;
  }

  public GPUImageDermabrasionFilter(final int radius, final float thr, int width, int height) {
    super(initFragmentString(radius, thr));
    iWidth = width;
    iHeight = height;
    value = 0.6f;
    // The threshold is given on a 0..255 scale; for example, 51 becomes 0.2.
    grayThr = thr / 255.0f;
  }

  /**
   * value is the share of the original pixel kept: 0 gives full smoothing, 1 none.
   */
  public GPUImageDermabrasionFilter(final int radius, final float thr, int width, int height, float value) {
    super(initFragmentString(radius, thr));
    iWidth = width;
    iHeight = height;
    this.value = value;
    grayThr = thr / 255.0f;
  }

  private int valueLocation;
  private int widthOffsetLocation;
  private int heightOffsetLocation;
  private float widthOffset;
  private float heightOffset;
  private int grayThrLocation;


  @Override
  public void onInit() {
    super.onInit();
    valueLocation = GLES20.glGetUniformLocation(getProgram(), "value");
    setFloat(valueLocation, value);
    widthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
    heightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
    setupFilterForSize();

    grayThrLocation = GLES20.glGetUniformLocation(getProgram(), "grayThr");
    setFloat(grayThrLocation, grayThr);
  }

  public void setupFilterForSize() {
    // The offset is one texel in texture units, and a zero width yields infinity rather than an
    // exception. The offset locations must be fetched first, which onInit does before calling
    // this.
    widthOffset = 1.0f / iWidth;
    heightOffset = 1.0f / iHeight;
    setFloat(widthOffsetLocation, widthOffset);
    setFloat(heightOffsetLocation, heightOffset);
  }

  public void setGrayThr(float gray) {
    // Uses the same 0..255 scale as the constructor threshold.
    grayThr = gray / 255.0f;
    setFloat(grayThrLocation, grayThr);
  }
}
