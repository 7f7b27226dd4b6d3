/*
 * Builds a one-dimensional Gaussian blur by generating a fragment shader with every kernel tap
 * unrolled as a constant weight. The radius, sigma and direction are fixed at construction,
 * because they are baked into the shader source. The texel step comes from a nominal width and
 * height rather than the real texture size. The blurred colour is mixed back over the original by
 * a mix factor. Two instances, one per axis, give a full 2D blur.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageGaussianBlurVHFilter extends GPUImageFilter {
  /**
   * Texel steps in texture-coordinate units: 1/iWidth and 1/iHeight, set when the filter is
   * initialized.
   */
  private float surfaceblurWidthOffset;
  private float surfaceblurHeightOffset;

  private int surfaceblurWidthOffsetLocation;
  private int surfaceblurHeightOffsetLocation;
  private int mixLocation;
  private int iWidth;
  private int iHeight;
  private float fMix;

  //type=0 :表示x坐标轴上的高斯模糊  type=1:Y坐标轴上的高斯模糊
  private static String initFragmentString(int iRadius, float sigma, int type) {
    // The kernel holds 2*iRadius+1 taps, e.g. a radius of 20 gives 41 texture reads per pixel.
    double kernel[] = new double[iRadius * 2 + 1];

    // This is the Gaussian normalisation factor 1/(sigma*sqrt(2*pi)). The renormalisation below
    // cancels it out.
    double temparam = 1.0 / sigma;
    temparam /= Math.sqrt(2 * Math.PI);

    double sumparam = 0;
    int i;
    for (i = -iRadius; i <= iRadius; i++) {
      kernel[i + iRadius] =
          Math.exp(-i * i / 2.0 / sigma / sigma) * temparam;
      sumparam += kernel[i + iRadius];
    }
    // Dividing by the sum makes the weights add up to exactly 1, so a flat area keeps its
    // brightness despite the truncated tails.
    for (i = -iRadius; i <= iRadius; i++) {
      kernel[i + iRadius] /= sumparam;
    }
    final String GAUSSIAN_BLUR_FRAGMENT_SHADER =
        " varying mediump vec2 textureCoordinate;\n" + " \n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform mediump float texelWidthOffset;\n"
            + " uniform mediump float texelHeightOffset;\n" + "\n"
            + " uniform lowp float mixturePercent;\n" + "     \n"
            + "     void main()\n" + "     {\n"
            + "     mediump vec4 sumX = vec4(0.0);\n"
            + "     lowp vec4 nowdata=texture2D(inputImageTexture, textureCoordinate);\n"
            + "     mediump vec4 dataX;\n";
    String temp = GAUSSIAN_BLUR_FRAGMENT_SHADER;
    // Only type 0 or 1 emits taps. With any other type, sumX stays zero and the result is mixed
    // toward black.
    for (i = -iRadius; i <= iRadius; i++) {
      if (type == 0) {
        // Locale.US guarantees a '.' decimal separator, which GLSL requires. Offsets are written
        // as multiples of the texel uniform, e.g. tap -3 gives -3.00*texelWidthOffset.
        temp += String.format(Locale.US,
            "    dataX = texture2D(inputImageTexture, textureCoordinate-vec2(%.2f*texelWidthOffset,0.0));\n"
                + "    sumX += dataX*%f;\n", i * 1.0f,
            kernel[i + iRadius]);
      } else if (type == 1) {
        temp += String.format(Locale.US,
            "    dataX = texture2D(inputImageTexture, textureCoordinate-vec2(0.0,%.2f*texelHeightOffset));\n"
                + "    sumX += dataX*%f;\n", i * 1.0f,
            kernel[i + iRadius]);
      }
    }
    // The weighted sum is clamped to [0,1] and then mixed with the original by mixturePercent. The
    // original alpha is kept, so fMix = 1 gives a full blur and 0 gives no change.
    temp += "    sumX = clamp(sumX,0.0,1.0);\n"
        + "\t lowp vec4 blurColor = vec4(sumX.rgb,1.0);\n"
        + "    gl_FragColor=vec4(mix(nowdata.rgb, blurColor.rgb, blurColor.a * mixturePercent), nowdata.a);}\n";

    return temp;
  }

  public GPUImageGaussianBlurVHFilter(int iRadius, float sigma, int iWidth,
      int iHeight, int type, float fMix) {
    super(
        "attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n"
            + " \n" + "varying vec2 textureCoordinate;\n" + " \n" + "void main()\n"
            + "{\n" + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}",
        initFragmentString(iRadius, sigma, type));
    this.iWidth = iWidth;
    this.iHeight = iHeight;
    this.fMix = fMix;
  }

  @Override
  public void onInit() {
    super.onInit();
    surfaceblurWidthOffsetLocation =
        GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
    surfaceblurHeightOffsetLocation =
        GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
    mixLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
  }

  @Override
  public void onInitialized() {
    super.onInitialized();
    setupFilterForSize();
  }

  public void setupFilterForSize() {
    // With the 360 x 540 sizes used by the utilities, each tap steps 1/360 ≈ 0.00278 across and
    // 1/540 ≈ 0.00185 down.
    surfaceblurWidthOffset = 1.0F / this.iWidth;
    surfaceblurHeightOffset = 1.0F / this.iHeight;

    setFloat(surfaceblurWidthOffsetLocation, surfaceblurWidthOffset);
    setFloat(surfaceblurHeightOffsetLocation, surfaceblurHeightOffset);
    setFloat(mixLocation, fMix);
  }

  /**
   * The uniform is written at once, so the mix can change after initialization without rebuilding
   * the shader.
   */
  public void setMix(float fMix) {
    this.fMix = fMix;
    setFloat(mixLocation, this.fMix);
  }
}
