package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin smoothing in one pass: an edge-preserving (bilateral) average over three rings of eight
 * taps around each pixel, applied only where the pixel has a skin tone and mixed with the
 * original by the smooth strength (0 keeps the image, 1 smooths fully).
 */
public class GPUImageFaceBeautificationFilter extends GPUImageFilter {
  private static final int RING_COUNT = 3;
  /**
   * Each pixel reads the centre plus 3 × 8 = 24 taps, 25 texture reads in all; cost grows with
   * both counts.
   */
  private static final int TAPS_PER_RING = 8;
  /**
   * Colour distance at which a neighbour's weight falls to about 0.6: larger steps, such as the
   * edges of eyes, lips and hair, barely take part in the average.
   */
  private static final float RANGE_SIGMA = 0.1f;
  /**
   * The default ring radius, in texels of a 720 pixel short side, and the spatial sigma in rings.
   */
  private static final float DEFAULT_RADIUS = 6.0f;
  /**
   * With sigma 1.2, rings 1, 2 and 3 weigh about 0.707, 0.249 and 0.044, against 1.0 for the
   * centre.
   */
  private static final float DEFAULT_SIGMA = 1.2f;
  private static final float REFERENCE_SIZE = 720.0f;

  /**
   * Soft skin mask: 1 inside the usual skin cluster of YCbCr (Cb 77..127, Cr 133..173 on the
   * 0..255 scale) with enough brightness, falling off smoothly outside it.
   */
  public static final String SKIN_MASK_FUNCTION =
      " float skinMask(vec3 c) {\n"
          + "     float y = dot(c, vec3(0.299, 0.587, 0.114));\n"
          + "     float cb = 0.5 + dot(c, vec3(-0.168736, -0.331264, 0.5));\n"
          + "     float cr = 0.5 + dot(c, vec3(0.5, -0.418688, -0.081312));\n"
          + "     float mcb = smoothstep(0.27, 0.30, cb) * (1.0 - smoothstep(0.50, 0.53, cb));\n"
          + "     float mcr = smoothstep(0.49, 0.52, cr) * (1.0 - smoothstep(0.68, 0.71, cr));\n"
          + "     return mcb * mcr * smoothstep(0.12, 0.25, y);\n"
          + " }\n";

  /**
   * Builds the smoothing shader. radius is the outer ring's distance in texel offsets, sigma the
   * spatial fall-off measured in rings (ring k has weight exp(-k*k / (2*sigma*sigma))).
   */
  protected static String initFragmentString(float radius, float sigma) {
    String shader =
        "precision mediump float;\n"
            + " varying highp vec2 textureCoordinate;\n"
            + " uniform sampler2D inputImageTexture;\n"
            + " uniform highp float texelWidthOffset;\n"
            + " uniform highp float texelHeightOffset;\n"
            + " uniform float smoothStrength;\n"
            + SKIN_MASK_FUNCTION
            + " void main()\n"
            + " {\n"
            + "     vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n"
            + "     highp vec2 texel = vec2(texelWidthOffset, texelHeightOffset);\n"
            + "     vec3 sum = centre.rgb;\n"
            + "     float weightSum = 1.0;\n"
            + "     vec3 tap;\n"
            + "     vec3 diff;\n"
            + "     float w;\n";
    // 1 / (2 × 0.1²) = 50, so a colour distance of 0.1 gives exp(-0.5) ≈ 0.61.
    double rangeFactor = 1.0 / (2.0 * RANGE_SIGMA * RANGE_SIGMA);
    for (int ring = 1; ring <= RING_COUNT; ring++) {
      // With the default radius 6, the rings lie 2, 4 and 6 offset steps out.
      float distance = radius * ring / RING_COUNT;
      // 2.0 makes this a floating-point division; ring is an int.
      float spatial = (float) Math.exp(-ring * ring / (2.0 * sigma * sigma));
      // Each ring is turned by half a tap against the previous one so the taps interleave.
      double phase = (ring % 2) * Math.PI / TAPS_PER_RING;
      for (int i = 0; i < TAPS_PER_RING; i++) {
        // Eight taps 45° apart; odd rings start 22.5° further round.
        double angle = phase + 2.0 * Math.PI * i / TAPS_PER_RING;
        // Locale.US keeps the decimal point a '.', since a comma would break the GLSL.
        shader += String.format(Locale.US,
            "     tap = texture2D(inputImageTexture, textureCoordinate + texel * vec2(%.3f, %.3f)).rgb;\n"
                + "     diff = tap - centre.rgb;\n"
                + "     w = %f * exp(-dot(diff, diff) * %f);\n"
                + "     sum += tap * w;\n"
                + "     weightSum += w;\n",
            distance * Math.cos(angle), distance * Math.sin(angle), spatial, rangeFactor);
      }
    }
    // weightSum starts at 1.0 for the centre, so it is never zero and the division is always
    // defined.
    shader += "     vec3 smoothed = sum / weightSum;\n"
        + "     float amount = smoothStrength * skinMask(centre.rgb);\n"
        + "     gl_FragColor = vec4(mix(centre.rgb, smoothed, amount), centre.a);\n"
        + " }\n";
    return shader;
  }

  private int smoothStrengthLocation;
  private int widthOffsetLocation;
  private int heightOffsetLocation;
  private float smoothStrength;
  /**
   * Protected so a subclass can set them before init; onInitialized then sends them to the shader.
   */
  protected float widthOffset;
  protected float heightOffset;

  public GPUImageFaceBeautificationFilter() {
    this(initFragmentString(DEFAULT_RADIUS, DEFAULT_SIGMA));
  }

  protected GPUImageFaceBeautificationFilter(String fragmentShader) {
    super(NO_FILTER_VERTEX_SHADER, fragmentShader);
  }

  @Override public void onInit() {
    super.onInit();
    smoothStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "smoothStrength");
    widthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
    heightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
  }

  @Override public void onInitialized() {
    super.onInitialized();
    // The uniforms can only be set once onInit has found their locations.
    setSmoothStrength(smoothStrength);
    setTexelOffsets(widthOffset, heightOffset);
  }

  /**
   * The rings keep the same share of the picture whatever its size: one offset step is one texel
   * of the output scaled to a 720 pixel short side (never less than a texel).
   */
  @Override public void onOutputSizeChanged(int width, int height) {
    super.onOutputSizeChanged(width, height);
    // E.g. 1440 × 1080 gives scale 1.5, offsets 1.5/1440 and 1.5/1080; 720 × 480 gives 0.67,
    // raised to 1, so offsets 1/720 and 1/480.
    float scale = Math.max(1.0f, Math.min(width, height) / REFERENCE_SIZE);
    setTexelOffsets(scale / width, scale / height);
  }

  public void setSmoothStrength(float smoothStrength) {
    // Kept before the check so onInitialized can resend it after a later init.
    this.smoothStrength = smoothStrength;
    // Before init the value is only kept; onInitialized sets it.
    if (isInitialized()) {
      setFloat(smoothStrengthLocation, this.smoothStrength);
    }
  }

  protected void setTexelOffsets(float widthOffset, float heightOffset) {
    this.widthOffset = widthOffset;
    this.heightOffset = heightOffset;
    if (isInitialized()) {
      setFloat(widthOffsetLocation, widthOffset);
      setFloat(heightOffsetLocation, heightOffset);
    }
  }
}
