/*
 * Soft-light blends two textures and mixes the result back over one of them by a fixed percentage.
 * The second input comes from setBitmap, whose flag decides whether recycleBitmap may free it.
 * onInit sends the mix percentage to the shader after the base class has built the program.
 */
package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class GPUImageBlendChainAFilter extends GPUImageTwoInputFilter {
  /**
   * Only the two-argument setBitmap sets this flag, so a bitmap given through the inherited
   * one-argument setter is never recycled here.
   */
  private boolean needRecycled;

  public void setBitmap(Bitmap bitmap, boolean recycled) {
    super.setBitmap(bitmap);
    needRecycled = recycled;
  }

  @Override public void recycleBitmap() {
    if (needRecycled) {
      super.recycleBitmap();
    }
  }

  /**
   * base is sampled from the second texture and gaussian from the first. blendfun gives 2·g·b when
   * 2·b is below base alpha, and ga·ba − 2(ba−b)(ga−g) otherwise. With both alphas at 1, b 0.2
   * with g 0.5 gives 0.2, and b 0.8 with g 0.5 gives 0.8. Output alpha stays base alpha.
   */
  public static final String SOFTLIGHT_BLEND_FRAGMENT_SHADER =
          "precision mediump float;\n"
         +" varying mediump vec2 textureCoordinate;\n"
         +" varying mediump vec2 textureCoordinate2;\n"
         +" \n"
         +" uniform sampler2D inputImageTexture;    //origin image\n"
         +" uniform sampler2D inputImageTexture2;   //gaussian blur image\n"
         +" \n"
         +" uniform float mixturePercent;\n"
         +" float blendfun(float base_in,float gaussian_in,float base_a,float gaussian_a) {\n"
         +"     mediump float ra;\n"
         +"     if (2.0 * base_in < base_a) {\n"
         +"         ra = 2.0 * gaussian_in * base_in;"
         +"     } else {\n"
         +"         ra = gaussian_a * base_a - 2.0 * (base_a - base_in) * (gaussian_a - gaussian_in);\n"
         +"     }\n"
         +"   return ra;\n"
         +" }\n"
         +" \n"
         +" void main()\n"
         +" {\n"
         +"     mediump vec4 base = texture2D(inputImageTexture2, textureCoordinate);\n"
         +"     mediump vec4 gaussian = texture2D(inputImageTexture, textureCoordinate);\n"
         +"     \n"
         +"     mediump float ra = blendfun(base.r,gaussian.r,base.a,gaussian.a);\n"
         +"     mediump float ga = blendfun(base.g,gaussian.g,base.a,gaussian.a);\n"
         +"     mediump float ba = blendfun(base.b,gaussian.b,base.a,gaussian.a);\n"
         +"     \n"
         +"     mediump vec4 overlay = vec4(ra, ga, ba, 1.0);\n"
         +"     overlay = clamp(overlay,0.0, 1.0);\n"
         +"     \n"
         +"     float alphaDivisor = base.a + step(base.a, 0.0); // Protect against a divide-by-zero blacking out things in the output\n"
         +"     mediump vec4 softlight = base * (overlay.a * (base / alphaDivisor) + (2.0 * overlay * (1.0 - (base / alphaDivisor)))) + overlay * (1.0 - base.a) + base * (1.0 - overlay.a);\n"
         +"     \n"
         +"     gl_FragColor = vec4(mix(base.rgb, softlight.rgb, softlight.a * mixturePercent), base.a);\n"
         +" }";

  private int mixturePercentLocation;
  private float mixturePercent;

  /**
   * A mixturePercent of 0 leaves the base colours as they are, and 1 applies the full soft-light
   * result.
   */
  public GPUImageBlendChainAFilter(float mixturePercent) {
    super(NO_FILTER_VERTEX_SHADER,SOFTLIGHT_BLEND_FRAGMENT_SHADER);
    this.mixturePercent = mixturePercent;
  }

  @Override public void onInit() {
    super.onInit();
    mixturePercentLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    setFloat(mixturePercentLocation, mixturePercent);
  }
}
