package com.ss.android.bling.editor.filters;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Base of the light (lux) filters, which bring their own vertex and fragment shaders and bind
 * their extra textures themselves.
 */
public class GPUImageLuxBaseFilter extends GPUImageFilter {

  /**
   * Both shaders are the subclass's own; neither falls back to the library's default.
   */
  public GPUImageLuxBaseFilter(String vertexShader, String fragmentShader) {
    super(vertexShader, fragmentShader);
  }
}
