package com.ss.android.bling.editor.filters;

/**
 * The skin smoothing of GPUImageFaceBeautificationFilter with its own kernel, sized for a fixed
 * frame: offsets come from width and height (not the real texture size, as in the Gaussian
 * filter), the outer ring lies radius texels out and sigma is the spatial fall-off in rings.
 * intensity is the smooth strength.
 */
public class GPUImageFaceBeautificationT1Filter extends GPUImageFaceBeautificationFilter {
  private final int iWidth;
  private final int iHeight;

  public GPUImageFaceBeautificationT1Filter(int width, int height, float intensity, int radius,
      float sigma) {
    // The integer radius becomes the outer ring's distance in offset steps.
    super(initFragmentString(radius, sigma));
    iWidth = width;
    iHeight = height;
    // Set before init; onInitialized sends them to the shader.
    widthOffset = 1.0f / iWidth;
    heightOffset = 1.0f / iHeight;
    // Before init this only keeps the value.
    setSmoothStrength(intensity);
  }

  /**
   * The offsets stay those of the fixed frame given to the constructor.
   */
  @Override public void onOutputSizeChanged(int width, int height) {
    // Records the output size the base filter tracks, but leaves out the parent's offset
    // rescaling.
    mOutputWidth = width;
    mOutputHeight = height;
  }
}
