/*
 * Shifts pixel colour in YUV space by a signed temperature amount, weighted toward midtones. The
 * amount starts at 0.85, onInit sends it to the shader once the program is built, and
 * setTemperature updates it later.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageColorTempFilter extends GPUImageFilter {
  /**
   * Values within 0.01 of zero pass through. Otherwise the pixel is converted to YUV with BT.601
   * luma weights. A fixed vector, picked by the sign of temperature, is scaled by
   * 0.375·temperature·sin(luma·π) and added, and the result is converted back to RGB. Luma 0 or 1
   * gives no change; at luma 0.5 with temperature 0.85 the scale is 0.319.
   */
  public static final String COLOR_TEMP_FRAGMENT_SHADER =
          "precision mediump float;\n"
        +" uniform float temperature;\n"
        +" \n"
        +" varying highp vec2 textureCoordinate;\n"
        +" uniform sampler2D inputImageTexture;\n"
        +" \n"
        +" float getLuma(vec3 rgbP) {\n"
        +"     return  (0.299 * rgbP.r) +\n"
        +"     (0.587 * rgbP.g) +\n"
        +"     (0.114 * rgbP.b);\n"
        +" }\n"
        +" \n"
        +" vec3 rgbToYuv(vec3 inP) {\n"
        +"     vec3 outP;\n"
        +"     outP.r = getLuma(inP);\n"
        +"     outP.g = (1.0/1.772)*(inP.b - outP.r);\n"
        +"     outP.b = (1.0/1.402)*(inP.r - outP.r);\n"
        +"     return outP;\n"
        +" }\n"
        +"\n"
        +" vec3 yuvToRgb(vec3 inP) {\n"
        +"     float y = inP.r;\n"
        +"     float u = inP.g;\n"
        +"     float v = inP.b;\n"
        +"     vec3 outP;\n"
        +"     outP.r = 1.402 * v + y;\n"
        +"     outP.g = (y - (0.299 * 1.402 / 0.587) * v -\n"
        +"               (0.114 * 1.772 / 0.587) * u);\n"
        +"     outP.b = 1.772 * u + y;\n"
        +"     return outP;\n"
        +" }\n"
        +" \n"
        +" vec3 adjustTemperature(float tempDelta, vec3 inRgb) {\n"
        +"     vec3 yuvVec;\n"
        +"     \n"
        +"     if (tempDelta > 0.0 ) {\n"
        +"         yuvVec = vec3(0.1765, -0.1255, 0.0902);\n"
        +"     } else {\n"
        +"         yuvVec = -vec3(0.0588,  0.1569, -0.1255);\n"
        +"     }\n"
        +"     vec3 yuvColor = rgbToYuv(inRgb);\n"
        +"     \n"
        +"     float luma = yuvColor.r;\n"
        +"     \n"
        +"     float curveScale = sin(luma * 3.14159); // a hump\n"
        +"     \n"
        +"     yuvColor += 0.375 * tempDelta * curveScale * yuvVec;\n"
        +"     inRgb = yuvToRgb(yuvColor);\n"
        +"     return inRgb;\n"
        +" }\n"
        +" \n"
        +" void main() {\n"
        +"     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n"
        +"     vec4 inputTexel = texel;\n"
        +"     const float TOOL_ON_EPSILON = 0.01;\n"
        +"     \n"
        +"     if (abs(temperature) > TOOL_ON_EPSILON) {\n"
        +"         texel.rgb = adjustTemperature(temperature, texel.rgb);\n"
        +"     }\n"
        +"\n"
        +"     gl_FragColor = texel;\n"
        +" }\n";

  private float temperature = 0.85f;
  private int temperatureLocation;

  public GPUImageColorTempFilter() {
    super(NO_FILTER_VERTEX_SHADER,COLOR_TEMP_FRAGMENT_SHADER);
  }

  /**
   * A custom shader still has its temperature uniform looked up in onInit. If the shader declares
   * none, GL returns location -1 and ignores the value.
   */
  public GPUImageColorTempFilter(String vertexShader, String fragmentShader) {
    super(vertexShader, fragmentShader);
  }

  @Override public void onInit() {
    super.onInit();
    temperatureLocation = GLES20.glGetUniformLocation(getProgram(),"temperature");
    // Applying the stored value here means a temperature chosen before init is not lost.
    setFloat(temperatureLocation,temperature);

  }

  public void setTemperature(float t) {
    // The value is stored as well as sent, so a later re-init applies it again.
    temperature = t;
    setFloat(temperatureLocation,temperature);
  }
}
