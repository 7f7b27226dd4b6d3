/*
 * Builds and runs a GPUImage fragment-shader filter that enlarges eyes and pulls in the face
 * contour and chin for any number of faces. getControlPts turns raw landmark arrays into 16
 * normalized control values per face. The constructor passes those values to initFragmentString,
 * which writes each face's points into the shader source as literal constants, so the face
 * positions are fixed when the filter is created and a new filter is needed when they change.
 * onInit then looks up the five float uniforms and uploads the strengths, width and height
 * captured by the constructor.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter extends GPUImageFilter {


    /**
     * Uniform handle and value for the exponent of the eye warp; the larger it is, the nearer to
     * the eye centre each pixel inside the eye radius samples.
     */
    private int thresholdLocation;
    private float threshold;
    /**
     * Factor applied to the face points' offset from the nose; below 1 moves the contour inward,
     * above 1 outward.
     */
    private int thresholdfaceLocation;
    private float thresholdface;
    /**
     * Divided by 100 in the shader to give the per-axis scale; every warp radius and distance
     * scales with it, so only the ratio of width to height changes the result.
     */
    private int widthLocation;
    private float width;

    private int heightLocation;
    private float height;
    /**
     * Factor applied to the chin points' offset from the chin centre, working like thresholdface.
     */
    private int thresholdchinLocation;
    private float thresholdchin;
    /**
     * Flattened control values in getControlPts layout, 16 per face; the shader reads the copies
     * baked into its source, not this array.
     */
    private float[] cpts;
    private int cptsLocation;
    /**
     * Generates the fragment shader source for the given control values. In each face block the
     * two face points are pulled toward the nose, and the two chin points toward a centre 70% of
     * the way from nose to chin. With thresholdface 0.9 and a face point 2 units from the nose,
     * the target lies 0.2 units inward. Subtracting faceStretch's vector then makes a pixel at
     * that point sample 0.2 units further out, so contour content appears moved in.
     */
    private static String initFragmentString( float[] cpts){
        // Integer division: any trailing values short of 16 are ignored, and an empty array gives
        // no face blocks, so the shader scales and unscales the coordinate and samples the image
        // unchanged.
        int facenum=cpts.length /16;
        // The prologue scales the texture coordinate by width/100 and height/100 so distances are
        // measured alike on both axes; with width 720 and height 1280 the scale is (7.2, 12.8) and
        // the centre (0.5, 0.5) becomes (3.6, 6.4). faceStretch clamps the origin-to-target vector
        // to the radius and weights it by 1 minus distance/radius, so a pixel at the origin gets
        // the full vector and one at or beyond the radius gets none. Its lengthA > 0 check returns
        // zero when origin and target coincide.
        String COLOR_ENLARGEEYES_FACIALLIFT_FRAGMENT_SHADER =
                "" +
                        "                precision highp float;\n" +
                        "                uniform  float threshold;\n" +
                        "                uniform  float thresholdface;\n" +
                        "                uniform  float thresholdchin;\n" +
                        "                uniform  float width;\n" +
                        "                uniform  float height;\n"+
                        "                varying highp vec2 textureCoordinate;\n" +
                        "                uniform sampler2D inputImageTexture;\n" +
                        "               \n" +
                        "               \n" +
                        "                vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
                        "                {\n" +
                        "                    vec2 direction = targetPosition - originPosition;\n" +
                        "                    float lengthA = length(direction);\n" +
                        "                    float lengthB = min(lengthA, radius);\n" +
                        "                    direction *= lengthA > 0.0 ? lengthB / lengthA : 0.0;\n" +
                        "                    float infect = distance(textureCoord, originPosition);\n" +
                        "                    infect = infect/radius;\n" +
                        "                    infect = clamp(1.0 - infect, 0.0, 1.0);\n" +
                        "                    infect = pow(infect, curve);\n" +
                        "                    return direction * infect;\n" +
                        "                }\n" +
                        "                \n" +
                        "                void main()\n" +
                        "                {\n" +
                       "                      vec2 p_faceleft;\n" +
                        "                      vec2 p_faceright;\n" +
                        "                      vec2 p_chin;\n" +
                        "                      vec2 p_nose;\n" +
                        "                      vec2 p_eyea;\n" +
                        "                      vec2 p_eyeb;\n" +
                        "                      vec2 p_chinleft;\n" +
                        "                      vec2 p_chinright;\n" +
                        "                      vec2  newCoord;\n" +
                        "                      float x_a;\n" +
                        "                      float y_a;\n" +

                        "                   x_a = width/100.0;\n" +
                        "           y_a = height/100.0;\n" +
                        "                    newCoord = vec2(textureCoordinate.x * x_a, textureCoordinate.y * y_a);\n";

        // One warp block per face, with that face's control points baked in as constants
        for (int i = 0;i<facenum;i++){


            // Java float-to-string conversion writes each value as a GLSL float literal. Blocks
            // chain on newCoord, so each face, and each step inside a face, warps the coordinate
            // already moved by the steps before it. In the eye step, with eyeRadius 1, a pixel 0.5
            // away and threshold 0.5, weight is about 0.707 and the sample comes from 0.354 away,
            // which enlarges the eye. Weight reaches 1 at the rim, so the warp leaves no seam. A
            // nose x or y of 0.03 or less skips the whole block.
            COLOR_ENLARGEEYES_FACIALLIFT_FRAGMENT_SHADER+=
                    "          p_faceleft=vec2("+cpts[i*16+0]+","+cpts[i*16+1]+");\n"
                            +"                       p_faceright=vec2("+cpts[i*16+2]+","+cpts[i*16+3]+");\n"
                            +"                       p_chin=vec2("+cpts[i*16+4]+","+cpts[i*16+5]+");\n"
                            +"                       p_nose=vec2("+cpts[i*16+6]+","+cpts[i*16+7]+");\n"
                            +"                       p_eyea=vec2("+cpts[i*16+8]+","+cpts[i*16+9]+");\n"
                            +"                       p_eyeb=vec2("+cpts[i*16+10]+","+cpts[i*16+11]+");\n"
                            +"                       p_chinleft=vec2("+cpts[i*16+12]+","+cpts[i*16+13]+");\n"
                            +"                       p_chinright=vec2("+cpts[i*16+14]+","+cpts[i*16+15]+");\n"+
                            "\n"

                            +   "                    if(p_nose.x>0.03&&p_nose.y>0.03)\n" +
                            "                    {\n" +
                            "                        vec2 eyea = vec2(p_eyea.x * x_a, p_eyea.y * y_a);\n" +
                            "                        vec2 eyeb = vec2(p_eyeb.x * x_a, p_eyeb.y * y_a);\n" +
                            "                        \n" +
                            "                        vec2 faceleft = vec2(p_faceleft.x * x_a, p_faceleft.y * y_a);\n" +
                            "                        vec2 faceright = vec2(p_faceright.x * x_a, p_faceright.y * y_a);\n" +
                            "                        \n" +
                            "                        vec2 chinleft = vec2(p_chinleft.x * x_a, p_chinleft.y * y_a);\n" +
                            "                        vec2 chinright = vec2(p_chinright.x * x_a, p_chinright.y * y_a);\n" +
                            "                        \n" +
                            "                        vec2 nose = vec2(p_nose.x * x_a, p_nose.y * y_a);\n" +
                            "                        vec2 chin = vec2(p_chin.x * x_a, p_chin.y * y_a);\n" +
                            "                        \n" +
                            "                        vec2 chinCenter = nose + (chin - nose) * 0.7;\n" +
                            "                        \n" +
                            "                        float weight = 0.0;\n" +
                            "                        float face_width = distance(eyea, eyeb);\n" +
                            "                        \n" +
                            "                        \n" +
                            "                        // eye1\n" +
                            "                        float eyeRadius = face_width * 0.27;\n" +
                            "                        float dis_eye1 = distance(newCoord, eyea);\n" +
                            "                        if(dis_eye1 <= eyeRadius)\n" +
                            "                        {\n" +
                            "                            weight = pow(dis_eye1 / eyeRadius, threshold);\n" +
                            "                            newCoord = eyea + (newCoord - eyea) * weight ;\n" +
                            "                        }\n" +
                            "                        \n" +
                            "                        // eye2\n" +
                            "                        float dis_eye2 = distance(newCoord, eyeb);\n" +
                            "                        if(dis_eye2 <= eyeRadius)\n" +
                            "                        {\n" +
                            "                            weight = pow(dis_eye2 / eyeRadius,threshold);\n" +
                            "                            newCoord = eyeb + (newCoord - eyeb) * weight;\n" +
                            "                        }\n" +
                            "                        float radius = face_width*1.0;\n" +
                            "                        vec2 leftF = faceleft;\n" +
                            "                        vec2 targetleftF = nose + (leftF - nose) * thresholdface;\n" +
                            "\n" +
                            "                        vec2 leftFplus = vec2(0.0);\n" +
                            "                        leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
                            "                        newCoord = newCoord - leftFplus;\n" +
                            "                        \n" +
                            "                        vec2 rightF = faceright;\n" +
                            "                        vec2 targetrightF = nose + (rightF - nose) * thresholdface;\n" +
                            "//                        vec2 targetrightF = nose + (rightF - nose) * 0.98;\n" +
                            "                        vec2 rightFplus = vec2(0.0);\n" +
                            "                        rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
                            "                        newCoord = newCoord - rightFplus;\n" +
                            "\n" +
                            "                        radius = face_width*1.2;\n" +
                            "                        vec2 leftC = chinleft;\n" +
                            "                        vec2 targetleftC = chinCenter + (leftC - chinCenter) * thresholdchin;\n" +
                            "//                        vec2 targetleftC = chinCenter + (leftC - chinCenter) * 0.96;\n" +
                            "\n" +
                            "                        vec2 leftCplus = vec2(0.0);\n" +
                            "                        leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
                            "                        newCoord = newCoord - leftCplus;\n" +
                            "                        \n" +
                            "                        vec2 rightC = chinright;\n" +
                            "                        vec2 targetrightC = chinCenter + (rightC - chinCenter) * thresholdchin;\n" +
                            "//                        vec2 targetrightC = chinCenter + (rightC - chinCenter) * 0.96;\n" +
                            "                        vec2 rightCplus = vec2(0.0);\n" +
                            "                        rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
                            "                        newCoord = newCoord - rightCplus;\n" +
                            "                    }\n"

            ;

        }
        // Undoes the per-axis scaling so the warped coordinate is back in texture space before
        // sampling.
        COLOR_ENLARGEEYES_FACIALLIFT_FRAGMENT_SHADER+=

                "                    newCoord = vec2(newCoord.x / x_a, newCoord.y / y_a);\n" +
                        "                    gl_FragColor = texture2D(inputImageTexture, newCoord); \n" +
                        "                 }\n";
        return COLOR_ENLARGEEYES_FACIALLIFT_FRAGMENT_SHADER;
    }

    /**
     * initFragmentString is static because the shader source must exist before super runs; the
     * strengths and size are only sent to the GPU in onInit.
     */
    public GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter(float[] cpts, float thresholdEyes,float thresholdface,float thresholdchin ,float width,float height) {
        super(NO_FILTER_VERTEX_SHADER, initFragmentString(cpts));
       this.cpts=cpts;
        this.threshold = thresholdEyes;
        this.width=width;
        this.height=height;
        this.thresholdchin=thresholdchin;
        this.thresholdface=thresholdface;
    }

    /**
     * Uses the given shaders as they are; the strengths, width and height stay 0, and onInit
     * uploads those zeros.
     */
    public GPUImageEnlargeEyesAndFacialLiftMuliFaceFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

    }

    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit so getProgram returns the linked program; each uniform is looked
        // up by the name the shader prologue declares.
        thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
        setFloat(thresholdLocation, this.threshold);

        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        thresholdfaceLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdface");
        thresholdchinLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdchin");
        setFloat(thresholdfaceLocation, this.thresholdface);
        setFloat(thresholdchinLocation, this.thresholdchin);
        setFloat(widthLocation, this.width);
        setFloat(heightLocation, this.height);




    }
    // Each face has 136 landmark values (68 x/y pairs); 16 normalized control values are taken per face
    public static float[] getControlPts(float[] landmarks ,int width,int height,int facenum){
        // Scratch pairs reused for every face; only the copies written into cpts are returned.
        float[] faceleft = new float[2];
        float[] faceright = new float[2];
        float[] chin = new float[2];
        float[] nose = new float[2];
        float[] eyea = new float[2];
        float[] eyeb = new float[2];
        float[] chinleft = new float[2];
        float[] chinright = new float[2];
        // Per face the output holds faceleft, faceright, chin, nose, eyea, eyeb, chinleft and
        // chinright as x,y pairs, the order the shader reads at offsets 0 to 15; landmarks must
        // hold at least facenum * 136 values.
        float[] cpts=new float[facenum*16];
        for (int i =0;i<facenum;i++){
            // x values are divided by width and y values by height in float arithmetic, giving
            // fractions of the image size.
            faceleft[0] = landmarks[i*136+8] / width;
            faceleft[1] = landmarks[i*136+9] / height;
            cpts[i*16 + 0] = faceleft[0];
            cpts[i*16 + 1] = faceleft[1];
            faceright[0] = landmarks[i*136+24] / width;
            faceright[1] = landmarks[i*136+25] / height;
            cpts[i*16 + 2] = faceright[0];
            cpts[i*16 + 3] = faceright[1];
            chin[0] = landmarks[i*136+16] / width;
            chin[1] = landmarks[i*136+17] / height;
            cpts[i*16 + 4] = chin[0];
            cpts[i*16 + 5] = chin[1];
            nose[0] = landmarks[i*136+60] / width;
            nose[1] = landmarks[i*136+61] / height;
            cpts[i*16 + 6] = nose[0];
            cpts[i*16 + 7] = nose[1];

            // eyea is the midpoint of two landmarks: x values 100 and 140 with width 400 give (100
            // + 140) / 2 / 400 = 0.3.
            eyea[0] = ( landmarks[i*136+72] + landmarks[i*136+78] )/2.0f / width;
            eyea[1] = ( landmarks[i*136+73] + landmarks[i*136+79] )/2.0f / height;
            cpts[i*16+8] = eyea[0];
            cpts[i*16+9] = eyea[1];

            eyeb[0] =( landmarks[i*136+84] + landmarks[i*136+90] )/2.0f / width;
            eyeb[1] =( landmarks[i*136+85] + landmarks[i*136+91] )/2.0f / height;
            cpts[i*16+10] = eyeb[0];
            cpts[i*16+11] = eyeb[1];
            // The chin points use their own landmark pairs, separate from the single chin point at
            // offsets 4 and 5.
            chinleft[0] = landmarks[i*136+12] / width;
            chinleft[1] = landmarks[i*136+13] / height;
            cpts[i*16+12] = chinleft[0];
            cpts[i*16+13] = chinleft[1];
            chinright[0] = landmarks[i*136+20] / width;
            chinright[1] = landmarks[i*136+21] / height;
            cpts[i*16+14] = chinright[0];
            cpts[i*16+15] = chinright[1];
        }
        // A facenum of 0 returns an empty array, for which the filter's shader passes the image
        // through.
        return cpts;
    }
}
