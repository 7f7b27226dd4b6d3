/*
 * A GPUImageFilter that feeds any number of extra bitmaps to its shader as inputImageTexture2, 3
 * and so on, on texture units 3 and up. The constructor stores the bitmaps. onInit looks up the
 * uniform locations and queues the texture upload on the draw queue. Every draw then rebinds the
 * textures and supplies a second texture-coordinate attribute. onDestroy deletes the textures, and
 * recycleBitmaps frees the CPU bitmaps.
 */
package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import solid.util.BitmapUtils;

public class GPUImageMultiInputFilter extends GPUImageFilter {

  /**
   * Declares a second texture-coordinate attribute, fed from mTexture2CoordinatesBuffer.
   */
  private static final String VERTEX_SHADER = "" +
      "attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n" +
      "attribute vec4 inputTextureCoordinate2;\n" + " \n" +
      "varying vec2 textureCoordinate;\n" + "varying vec2 textureCoordinate2;\n" + " \n" +
      "void main()\n" + "{\n" + "    gl_Position = position;\n" +
      "    textureCoordinate = inputTextureCoordinate.xy;\n" +
      "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" + "}";

  private int strengthLocation;
  /**
   * Default strength of 0.85, sent as the "strength" uniform once the filter is initialized.
   */
  private float strength = 0.85f;
  private Bitmap[] textureBitmaps;
  /**
   * GL texture ids per extra bitmap, where -1 means the bitmap has not been uploaded yet.
   */
  public int[] filterSourceTextures;
  private int textureCount;
  public int mFilterSecondTextureCoordinateAttribute;
  public int[] filterInputTextureUniforms;
  private ByteBuffer mTexture2CoordinatesBuffer;

  public GPUImageMultiInputFilter(String fragShader, Bitmap... bitmaps) {
    super(VERTEX_SHADER, fragShader);
    // Builds the second coordinate buffer before any drawing. onDrawArraysPre reads it without a
    // null check.
    setRotation(Rotation.NORMAL, false, false);

    // The array itself is copied, but the same Bitmap objects are referenced.
    this.textureCount = bitmaps.length;
    this.textureBitmaps = new Bitmap[this.textureCount];
    for(int i = 0; i < textureCount; i++)
      textureBitmaps[i] = bitmaps[i];
  }

  public void setStrength(float strength) {
    this.strength = strength;
    setFloat(strengthLocation, this.strength);
  }

  @Override public void onInit() {
    super.onInit();
    strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    mFilterSecondTextureCoordinateAttribute =
        GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
    filterInputTextureUniforms = new int[textureCount];
    // Uniform names start at inputImageTexture2, so bitmap index 0 maps to inputImageTexture2.
    for(int i = 0; i < textureCount; ++i)
      filterInputTextureUniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
    filterSourceTextures = new int[textureCount];
    for(int i = 0; i < textureCount; ++i)
      filterSourceTextures[i] = -1;

    GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);

    // Queues the upload, so it happens on the GL thread before the next draw.
    setBitmap();
    
  }

  @Override public void onInitialized() {
    super.onInitialized();
    setStrength(strength);
  }

  public void setBitmap() {
    
    if(textureBitmaps != null){
      runOnDraw(new Runnable() {
        @Override
        public void run() {
          for(int i = 0; i < textureCount; i++){
            Bitmap bitmap = textureBitmaps[i];
            // Textures already uploaded are skipped, so re-running the queued upload does not
            // reload them.
            if (filterSourceTextures[i] == -1) {
              // A missing or recycled bitmap ends the whole runnable, so later bitmaps in the
              // array are not uploaded in that pass either.
              if (bitmap == null || bitmap.isRecycled()) {
                return;
              }
              // Extra textures use units 3+i, e.g. two bitmaps occupy units 3 and 4.
              GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
              filterSourceTextures[i] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
          }
        }
      });
    }
  }

  @Override public void onDestroy() {
    if (filterSourceTextures != null) {
      // After the textures are deleted, the ids are reset to -1, so a later setBitmap would upload
      // them again.
      GLES20.glDeleteTextures(textureCount, filterSourceTextures, 0);
      for(int i = 0; i < textureCount; i++){
        filterSourceTextures[i] = -1;
      }
    }
    super.onDestroy();
  }

  /**
   * Frees the CPU copies. Once they are null, setBitmap can no longer recreate textures for this
   * filter.
   */
  public void recycleBitmaps() {
    for(int i = 0; i < textureCount; i++){
      BitmapUtils.safeRecycle(textureBitmaps[i]);
      textureBitmaps[i] = null;
    }
  }

  /**
   * The textures are rebound on every draw, because the base filter may use other units in
   * between. Each sampler uniform is pointed at unit 3+i.
   */
  @Override protected void onDrawArraysPre() {
    GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
    
    for(int i = 0; i < textureCount; i++){
      GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTextures[i]);
      GLES20.glUniform1i(filterInputTextureUniforms[i],3 + i);
    }

    // The buffer is rewound before each draw so GL reads the coordinates from the start.
    mTexture2CoordinatesBuffer.position(0);
    GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT,
        false, 0, mTexture2CoordinatesBuffer);
  }

  public void setRotation(final Rotation rotation, final boolean flipHorizontal,
      final boolean flipVertical) {
    float[] buffer =
        TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);

    // 32 bytes hold 8 floats: the (s,t) pairs for the four quad vertices from TextureRotationUtil.
    ByteBuffer bBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
    FloatBuffer fBuffer = bBuffer.asFloatBuffer();
    fBuffer.put(buffer);
    fBuffer.flip();
    mTexture2CoordinatesBuffer = bBuffer;
  }
}
