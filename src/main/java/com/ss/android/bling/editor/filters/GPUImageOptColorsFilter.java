/*
 * Builds a fragment shader that picks out pixels matching one of nine color conditions and shifts
 * their red, green and blue channels by cyan, magenta, yellow and black amounts given in percent.
 * The Java side decides at construction which condition and which adjustment formulas go into the
 * shader source. The amounts themselves reach the shader as uniforms that onInit looks up and
 * sets. Because the selection is compiled into the source, each instance keeps one condition and
 * one type for its whole life.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Single-input filter that pairs the library's pass-through vertex shader with a generated
 * fragment shader.
 */
public class GPUImageOptColorsFilter extends GPUImageFilter {

    /**
     * Condition selector from 1 to 9 used to build the shader; any other value leaves pixels
     * unchanged.
     */
    private int iColor;
    /**
     * 1 selects the clamped linear formula; any other value selects the per-channel split at 0.5.
     */
    private int iType;
    /**
     * Amounts as fractions, each the percent divided by 100.
     */
    private float fC, fM, fY, fB;
    private int iColorLocation, iTypeLocation;
    private int fCLocation, fMLocation, fYLocation, fBLocation;

    /**
     * Concatenates three parts: a fixed header that computes the max, min and middle channel, one
     * condition block that sets lim (the selection strength) and btmp (the selected flag), and
     * then the adjustment. A channel's code is emitted only when its amount, or the black amount
     * for type 1, is nonzero. Leaving it out gives the same result, since with a zero amount the
     * line would not change the channel.
     */
    private static String initFragmentString(int iColor, int iType, int iC, int iM, int iY, int iB) {
        String fragmentShaderStr = "#define INFMIN 0.003\n" +
                "     #define INFMAX 0.997\n" +
                "     varying highp vec2 textureCoordinate;\n" +
                "     uniform sampler2D inputImageTexture;\n" +
                "     uniform lowp int color;\n" +
                "     uniform lowp int type;\n" +
                "     uniform lowp float fC;\n" +
                "     uniform lowp float fM;\n" +
                "     uniform lowp float fY;\n" +
                "     uniform lowp float fB;\n" +
                "     void main()\n" +
                "     {\n" +
                "         lowp vec4 srcImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "         lowp vec4 resrgb = srcImageColor;\n" +
                "         lowp float r=srcImageColor.r;\n" +
                "         lowp float g=srcImageColor.g;\n" +
                "         lowp float b=srcImageColor.b;\n" +
                "         int btmp=0;\n" +
                "         mediump float lim;\n" +
                "         mediump float C;\n" +
                "         mediump float M;\n" +
                "         mediump float Y;\n" +
                "         mediump float B;\n" +
                "         C=fC;\n" +
                "         M=fM;\n" +
                "         Y=fY;\n" +
                "         B=fB;\n" +
                "         mediump float maxValue = max(r, max(g, b));\n" +
                "         mediump float minValue = min(r, min(g, b));\n" +
                "         mediump float midValue = r+g+b-maxValue-minValue;\n";
        // Conditions 1 to 6 test whether a given channel is the max or the min within 0.003. A max
        // test sets lim to the gap down to the middle channel, a min test to the gap from the
        // middle down to the min. For condition 1 with (0.9, 0.5, 0.2), r is max, so lim = 0.9-0.5
        // = 0.4.
        if (iColor == 1) {
            fragmentShaderStr += " if(abs(r-maxValue)<INFMIN)\n" +
                    " {\n" +
                    "   lim=maxValue-midValue;\n" +
                    "   btmp=1;\n" +
                    " }\n";
        }
        if (iColor == 2) {
            fragmentShaderStr += "\n" +
                    "         if(abs(b-minValue)<INFMIN)\n" +
                    "         {\n" +
                    "             lim=midValue-minValue;\n" +
                    "             btmp=1;\n" +
                    "         }\n";
        }
        if (iColor == 3) {
            fragmentShaderStr += "if(abs(g-maxValue)<INFMIN)\n" +
                    "         {\n" +
                    "             lim=maxValue-midValue;\n" +
                    "             btmp=1;\n" +
                    "         }\n";
        }
        if (iColor == 4) {
            fragmentShaderStr += "if(abs(r-minValue)<INFMIN)\n" +
                    "         {\n" +
                    "             lim=midValue-minValue;\n" +
                    "             btmp=1;\n" +
                    "         }\n";
        }
        if (iColor == 5) {
            fragmentShaderStr += " if(abs(b-maxValue)<INFMIN)\n" +
                    "         {\n" +
                    "             lim=maxValue-midValue;\n" +
                    "             btmp=1;\n" +
                    "         }\n";
        }
        if (iColor == 6) {
            fragmentShaderStr += " if(abs(g-minValue)<INFMIN)\n" +
                    "         {\n" +
                    "             lim=midValue-minValue;\n" +
                    "             btmp=1;\n" +
                    "         }\n";
        }
        // lim grows from 0 when the smallest channel is at 0.5 to 1 when it reaches 1; a min of
        // 0.75 gives 0.5.
        if (iColor == 7) {
            fragmentShaderStr += " if (r > 0.5 && g >0.5 && b > 0.5)\n" +
                    "        {\n" +
                    "            lim = (min(r,min(g,b))-0.5)*2.0;\n" +
                    "            btmp=1;\n" +
                    "        }\n";
        }
        // Selects every pixel except near-black and near-white. lim is 1 for mid grey at 0.5 and
        // falls as max and min move away from 0.5: max 0.8 and min 0.3 give 1-(0.3+0.2) = 0.5.
        if (iColor == 8) {
            fragmentShaderStr += " if (!((r < INFMIN && g < INFMIN && b < INFMIN) || (r > INFMAX && g > INFMAX && b > INFMAX)))\n" +
                    "         {\n" +
                    "             lim = 1.0 - (abs(max(r ,max(g, b))- 0.5) + abs(min(r,min(g,b))-0.5));\n" +
                    "             btmp=1;\n" +
                    "         }\n";
        }
        // Mirror of condition 7 for dark pixels: a max of 0.25 gives lim 0.5.
        if (iColor == 9) {
            fragmentShaderStr += " if (r < 0.5 && g < 0.5 && b < 0.5)\n" +
                    "        {\n" +
                    "            lim = (0.5-max(r, max(g, b)))*2.0;\n" +
                    "            btmp=1;\n" +
                    "        }\n";
        }
        // A lim within 0.003 of zero cancels the selection. r_dec and r_inc bound how far a
        // channel may move: down by at most lim*r, up by at most lim*(1-r).
        fragmentShaderStr += "if (lim < INFMIN && lim > -INFMIN)\n" +
                "    {\n" +
                "        btmp=0;\n" +
                "    }\n" +
                "if (btmp == 1)\n" +
                "    {\n" +
                "        mediump float r_dec = lim * r;\n" +
                "        mediump float r_inc = lim * (1.0 - r);\n" +
                "        mediump float g_dec = lim * g;\n" +
                "        mediump float g_inc = lim * (1.0 - g);\n" +
                "        mediump float b_dec = lim * b;\n" +
                "        mediump float b_inc = lim * (1.0 - b);\n";
        // A nonzero black amount is added to all three of C, M and Y, so black shifts every
        // channel together.
        if (iB != 0) {
            fragmentShaderStr += "C = C+B;\n" +
                    "         M =M+ B;\n" +
                    "         Y =Y+ B;\n";
        }
        // Type 1 subtracts lim times the amount and clamps the result between r*(1-lim) and
        // r+lim*(1-r). For r 0.8, lim 0.5 and C 0.4 this gives 0.6, inside [0.4, 0.9]. Black alone
        // is enough to emit a channel line here.
        if (iType == 1) {
            if (iC != 0 || iB != 0) {
                fragmentShaderStr += "r = clamp(r - lim * C, r - r_dec, r + r_inc);\n";
            }
            if (iM != 0 || iB != 0) {
                fragmentShaderStr += "g = clamp(g - lim * M, g - g_dec, g + g_inc);\n";
            }
            if (iY != 0 || iB != 0) {
                fragmentShaderStr += "b = clamp(b - lim * Y, b - b_dec, b + b_inc);\n";
            }
        } else {
            // A channel above 0.5 moves by lim*(1-r)*amount. One at or below 0.5 moves by the
            // same, but never more than lim*r downward, so positive amounts cannot take it under
            // r*(1-lim). Here black still changes C, M and Y, but it does not cause a line to be
            // emitted on its own.
            if (iC != 0) {
                fragmentShaderStr += "     if (r > 0.5)\n" +
                        "                {\n" +
                        "                    r = r - r_inc * C;\n" +
                        "                }\n" +
                        "                else\n" +
                        "                {\n" +
                        "                    r = r - min(r_inc * C, r_dec);\n" +
                        "                }\n";
            }
            if (iM != 0) {
                fragmentShaderStr += "if (g > 0.5)\n" +
                        "                {\n" +
                        "                    g = g - g_inc * M;\n" +
                        "                }\n" +
                        "                else\n" +
                        "                {\n" +
                        "                    g = g - min(g_inc * M, g_dec);\n" +
                        "                }\n";
            }
            if (iY != 0) {
                fragmentShaderStr += "if (b > 0.5)\n" +
                        "                {\n" +
                        "                    b = b - b_inc * Y;\n" +
                        "                }\n" +
                        "                else\n" +
                        "                {\n" +
                        "                    b = b - min(b_inc * Y, b_dec);\n" +
                        "                }\n";
            }
        }
        // Closes the selected block; the final clamp keeps every channel within [0,1] whatever the
        // amounts.
        fragmentShaderStr += "}\n" +
                "     resrgb.r=r;\n" +
                "     resrgb.g=g;\n" +
                "     resrgb.b=b;\n" +
                "     resrgb = clamp(resrgb,0.0,1.0);\n" +
                "     gl_FragColor = resrgb;\n" +
                "     }\n";
        return fragmentShaderStr;
    }

    /**
     * Amounts arrive as whole percentages, so iC 40 becomes fC 0.4. The same integers also decide
     * which shader lines exist, so different values need a new filter.
     */
    public GPUImageOptColorsFilter(int iColor, int iType, int iC, int iM, int iY, int iB) {
        super(NO_FILTER_VERTEX_SHADER, initFragmentString(iColor, iType, iC, iM, iY, iB));
        this.iColor = iColor;
        this.iType = iType;
        this.fC = (float) iC / 100;
        this.fM = (float) iM / 100;
        this.fY = (float) iY / 100;
        this.fB = (float) iB / 100;
    }

    @Override
    public void onInit() {
        super.onInit();

        // Looks up each uniform handle once super.onInit has built the program, then hands the
        // stored values to the library for upload.
        iColorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
        iTypeLocation = GLES20.glGetUniformLocation(getProgram(), "type");
        fCLocation = GLES20.glGetUniformLocation(getProgram(), "fC");
        fMLocation = GLES20.glGetUniformLocation(getProgram(), "fM");
        fYLocation = GLES20.glGetUniformLocation(getProgram(), "fY");
        fBLocation = GLES20.glGetUniformLocation(getProgram(), "fB");

        // Values are set only here; no other method in this class changes them afterwards.
        setInteger(iColorLocation, iColor);
        setInteger(iTypeLocation, iType);
        setFloat(fCLocation, fC);
        setFloat(fMLocation, fM);
        setFloat(fYLocation, fY);
        setFloat(fBLocation, fB);
    }
}
