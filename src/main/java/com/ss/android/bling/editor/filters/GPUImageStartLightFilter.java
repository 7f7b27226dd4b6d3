/*
 * An OpenGL ES 2.0 filter that brightens each pixel with a locally equalized brightness and a
 * saturation boost, then blends the result with the original pixel by a fixed strength. The
 * fragment shader converts the pixel to HSV and replaces V with a value looked up from a second
 * texture that holds one lookup row for each tile of a 4x4 grid. It multiplies S by 1.2, converts
 * back to RGB and mixes with the input. setBitmap uploads that second texture on the GL thread,
 * and onDrawArraysPre binds it to unit 1 before each draw. Uniform locations are read in onInit
 * before onInitialized sends the strength.
 */
package com.ss.android.bling.editor.filters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class GPUImageStartLightFilter extends GPUImageLuxBaseFilter {

    /**
     * Sampler location for inputImageTexture2, resolved in onInit and set to unit 1 on every draw.
     */
    public int filterInputTextureUniform2;
    /**
     * GL name of the lookup texture, or -1 while none is loaded; setBitmap uploads only while it
     * is -1, so later bitmaps are ignored until onDestroy resets it.
     */
    public int filterSourceTexture2 = -1;
    /**
     * Blend weight applied in the shader's final mix: 0 leaves the pixel unchanged and 1 gives the
     * fully processed colour.
     */
    private float mFilterStrength;
    private int mFilterStrengthLocation;

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    /**
     * Hue comes out in degrees in [0, 360), with S and V in [0, 1]; for example rgb (1, 0.5, 0)
     * gives delta 1, s 1 and h 0.5*60 = 30, and hsv_to_rgb turns (30, 1, 1) back into i 0, f 0.5,
     * p 0, t 0.5, giving (1, 0.5, 0). In clahe2D, coordinates are clamped to [0.125, 0.875) and
     * scaled by 4 into grid cells 0 to 2, so the +1, +4 and +5 neighbours stay within rows 0 to
     * 15. For (0.5, 0.5) the scaled value is 1.5, the weights are 0.5 and tl is 5/16. Each corner
     * reads red minus blue over one minus blue, and the four results are bilinearly mixed. Alpha
     * is kept from the input texel.
     */
    public static final String STAR_LIGHT_SHADER_STRING = "" +
            "precision mediump float;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " varying vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform float filterStrength;\n" +
            " \n" +
            " vec3 rgb_to_hsv(vec3 rgb) {\n" +
            "     float rc = rgb.r;\n" +
            "     float gc = rgb.g;\n" +
            "     float bc = rgb.b;\n" +
            "     \n" +
            "     float h = 0.0;\n" +
            "     float s = 0.0;\n" +
            "     float v = 0.0;\n" +
            "     \n" +
            "     float max_v = max(rc, max(gc, bc));\n" +
            "     float min_v = min(rc, min(gc, bc));\n" +
            "     float delta = max_v - min_v;\n" +
            "     \n" +
            "     v = max_v;\n" +
            "     \n" +
            "     if (max_v != 0.0) {\n" +
            "         s = delta / max_v;\n" +
            "     } else {\n" +
            "         s = 0.0;\n" +
            "     }\n" +
            "     \n" +
            "     if (s == 0.0) {\n" +
            "         h = 0.0;\n" +
            "     } else {\n" +
            "         if (rc == max_v) {\n" +
            "             h = (gc - bc) / delta;\n" +
            "         } else if (gc == max_v) {\n" +
            "             h = 2.0 + (bc - rc) / delta;\n" +
            "         } else if (bc == max_v) {\n" +
            "             h = 4.0 + (rc - gc) / delta;\n" +
            "         }\n" +
            "         \n" +
            "         h *= 60.0;\n" +
            "         if (h < 0.0) {\n" +
            "             h += 360.0;\n" +
            "         }\n" +
            "     }\n" +
            "     \n" +
            "     return vec3(h,s,v);\n" +
            "     \n" +
            " }\n" +
            " \n" +
            " vec3 hsv_to_rgb(vec3 hsv) {\n" +
            "     float r; float g; float b;\n" +
            "     \n" +
            "     int i = 0;\n" +
            "     float f; float p; float q; float t;\n" +
            "     if( hsv.y == 0.0 ) {\n" +
            "         // achromatic (grey)\n" +
            "         r = g = b = hsv.z;\n" +
            "     } else {\n" +
            "         hsv.x /= 60.0;            // sector 0 to 5\n" +
            "         i = int(floor( hsv.x ));\n" +
            "         f = hsv.x - float(i);            // factorial part of h\n" +
            "         p = hsv.z * ( 1.0 - hsv.y );\n" +
            "         q = hsv.z * ( 1.0 - hsv.y * f );\n" +
            "         t = hsv.z * ( 1.0 - hsv.y * ( 1.0 - f ) );\n" +
            "         \n" +
            "         if (i == 0) {\n" +
            "             r = hsv.z;\n" +
            "             g = t;\n" +
            "             b = p;\n" +
            "         } else if (i == 1) {\n" +
            "             r = q;\n" +
            "             g = hsv.z;\n" +
            "             b = p;\n" +
            "         } else if (i == 2) {\n" +
            "             r = p;\n" +
            "             g = hsv.z;\n" +
            "             b = t;\n" +
            "         } else if (i == 3) {\n" +
            "             r = p;\n" +
            "             g = q;\n" +
            "             b = hsv.z;\n" +
            "         } else if (i == 4) {\n" +
            "             r = t;\n" +
            "             g = p;\n" +
            "             b = hsv.z;\n" +
            "             \n" +
            "         } else {\n" +
            "             r = hsv.z;\n" +
            "             g = p;\n" +
            "             b = q;\n" +
            "         }\n" +
            "     }\n" +
            "     return vec3(r,g,b);\n" +
            " }\n" +
            " \n" +
            " float clahe2D(sampler2D cdfTexture, vec2 coord, float brightness) {\n" +
            "     \n" +
            "     // find the coordinate within the interpolation mesh\n" +
            "     coord = clamp(coord, 0.125, 1.0 - 0.125001) - 0.125;\n" +
            "     coord = coord * 4.0;\n" +
            "     vec2 weight = fract(coord);     // the fractional part are our interpolation weights\n" +
            "     coord = floor(coord);           // floor to get the top-right corner\n" +
            "     \n" +
            "     // compute the 4 corners of the mesh we'll be interpolating\n" +
            "     // tl = top-left, tr = top-right etc\n" +
            "     float tl = float(coord.y*4.0 + coord.x)/16.0;\n" +
            "     float tr = float(coord.y*4.0 + coord.x + 1.0)/16.0;\n" +
            "     float bl = float(coord.y*4.0 + coord.x + 4.0)/16.0;\n" +
            "     float br = float(coord.y*4.0 + coord.x +5.0)/16.0;\n" +
            "     \n" +
            "     // obtain the cdf values of the 4 corners\n" +
            "     vec4 b1 = texture2D(cdfTexture, vec2(brightness, tl));\n" +
            "     vec4 b2 = texture2D(cdfTexture, vec2(brightness, tr));\n" +
            "     vec4 b3 = texture2D(cdfTexture, vec2(brightness, bl));\n" +
            "     vec4 b4 = texture2D(cdfTexture, vec2(brightness, br));\n" +
            "     \n" +
            "     // Commented out for efficiency and subbed in\n" +
            "     //float cdf = cdfColor.r;\n" +
            "     //float cdfMin = cdfColor.b;\n" +
            "     \n" +
            "     // FIXME: this looks wrong!\n" +
            "     float c1 = ((b1.r - b1.b) / (1.0 - b1.b));\n" +
            "     float c2 = ((b2.r - b2.b) / (1.0 - b2.b));\n" +
            "     float c3 = ((b3.r - b3.b) / (1.0 - b3.b));\n" +
            "     float c4 = ((b4.r - b4.b) / (1.0 - b4.b));\n" +
            "     \n" +
            "     // linearly interpolate to obtain the final brightness\n" +
            "     float c1_2 = mix(c1, c2, weight.x);\n" +
            "     float c3_4 = mix(c3, c4, weight.x);\n" +
            "     return mix(c1_2, c3_4, weight.y);\n" +
            " }\n" +
            " \n" +
            " void main() {\n" +
            "     \n" +
            "     vec4 texel = texture2D(inputImageTexture, textureCoordinate);\n" +
            "\n" +
            "     vec4 inputTexel = texel;\n" +
            "     vec3 hsv = rgb_to_hsv(texel.rgb);\n" +
            "     hsv.z = clahe2D(inputImageTexture2, textureCoordinate, hsv.z);\n" +
            "\n" +
            "     hsv.y = min(hsv.y*1.2, 1.0);\n" +
            "     vec3 hsv2rgb = hsv_to_rgb(hsv); \n" +
            "     texel.rgb = mix(texel.rgb,hsv2rgb, filterStrength);\n" +
            "     gl_FragColor = texel;\n" +
            " }";

    /**
     * The strength is stored here and reaches the shader only when onInitialized runs.
     */
    public GPUImageStartLightFilter(float strength) {
        super(VERTEX_SHADER, STAR_LIGHT_SHADER_STRING);
        mFilterStrength = strength;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Valid only because onInit has already filled mFilterStrengthLocation; GPUImage's init
        // calls onInit before onInitialized.
        setFloat(mFilterStrengthLocation, mFilterStrength);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Both lookups need the program that super.onInit links, so they must come after that
        // call.
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        mFilterStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "filterStrength");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{
                filterSourceTexture2
        }, 0);
        // Resetting to -1 lets a later setBitmap upload a new texture after the filter is
        // re-initialized.
        filterSourceTexture2 = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        // Unit 1 keeps the lookup texture apart from the input image, and the sampler uniform is
        // pointed at the same unit index.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 1);
    }

    public void setBitmap(final Bitmap bitmap) {
        // The upload is queued with runOnDraw so it runs on the GL thread, where a context is
        // current.
        runOnDraw(new Runnable() {
            @Override public void run() {
                if (filterSourceTexture2 == -1) {
                    // Making unit 1 active first means the binding done inside loadTexture lands
                    // on the unit that onDrawArraysPre later uses; the final true asks OpenGlUtils
                    // to recycle the bitmap after upload.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE,
                            true);
                }
            }
        });
    }
}
