/*
 * Warps an image on the GPU to enlarge the eyes and pull in the face contour and chin, driven by
 * eight landmark points. getControlPts turns a flat landmark array into the 16 normalized
 * coordinates that the shader's cpts uniform reads. The first constructor stores those points with
 * the strength values and image size, and onInit, called after the program is built, looks up each
 * uniform and passes the stored values. The shader moves no pixels; it shifts where each pixel
 * samples the texture. It applies two eye magnifications and then four contour pulls in sequence,
 * each starting from the coordinate the previous one left.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageEnlargeEyesAndFacialLiftFilter extends GPUImageFilter {

    /**
     * Coordinates are multiplied by width/100 and height/100 so distances follow the image's
     * aspect ratio and the eye circles stay round. Every radius is a multiple of the eye distance,
     * so only the ratio of width to height shapes the warp. The whole warp is skipped, leaving
     * plain sampling, unless the nose point exceeds 0.03 on both axes, so an all-zero cpts leaves
     * the image unchanged. After the pulls the coordinate is divided back into texture space.
     */
    public static final String COLOR_ENLARGEEYES_FACIALLIFT_FRAGMENT_SHADER
            = "                precision highp float;\n"
            + "                uniform  float cpts[16];\n"
            + "                uniform  float threshold;\n"
            + "                uniform  float thresholdface;\n"
            + "                uniform  float thresholdchin;\n"
            + "                uniform  float width;\n"
            + "                uniform  float height;\n"
            + "                varying highp vec2 textureCoordinate;\n"
            + "                uniform sampler2D inputImageTexture;\n"
            + "               \n"
            + "               \n"
            + "                vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n"
            + "                {\n"
            + "                    vec2 direction = targetPosition - originPosition;\n"
            + "                    float lengthA = length(direction);\n"
            + "                    float lengthB = min(lengthA, radius);\n"
            + "                    direction *= lengthA > 0.0 ? lengthB / lengthA : 0.0;\n"
            + "                    float infect = distance(textureCoord, originPosition);\n"
            + "                    infect = infect/radius;\n"
            + "                    infect = clamp(1.0 - infect, 0.0, 1.0);\n"
            + "                    infect = pow(infect, curve);\n"
            + "                    return direction * infect;\n"
            + "                }\n"
            + "                \n"
            + "                void main()\n"
            + "                {\n"
            + "                      vec2 p_faceleft=vec2(cpts[0],cpts[1]);\n"
            + "                      vec2 p_faceright=vec2(cpts[2],cpts[3]);\n"
            + "                      vec2 p_chin=vec2(cpts[4],cpts[5]);\n"
            + "                      vec2 p_nose=vec2(cpts[6],cpts[7]);\n"
            + "                      vec2 p_eyea=vec2(cpts[8],cpts[9]);\n"
            + "                      vec2 p_eyeb=vec2(cpts[10],cpts[11]);\n"
            + "                      vec2 p_chinleft=vec2(cpts[12],cpts[13]);\n"
            + "                      vec2 p_chinright=vec2(cpts[14],cpts[15]);\n"
            + "                    float x_a = width/100.0;\n"
            + "                    float y_a = height/100.0;\n"
            + "\n"
            + "                    vec2 newCoord = vec2(textureCoordinate.x * x_a, textureCoordinate.y * y_a);\n"
            + "                    if(p_nose.x>0.03&&p_nose.y>0.03)\n"
            + "                    {\n"
            + "                        vec2 eyea = vec2(p_eyea.x * x_a, p_eyea.y * y_a);\n"
            + "                        vec2 eyeb = vec2(p_eyeb.x * x_a, p_eyeb.y * y_a);\n"
            + "                        \n"
            + "                        vec2 faceleft = vec2(p_faceleft.x * x_a, p_faceleft.y * y_a);\n"
            + "                        vec2 faceright = vec2(p_faceright.x * x_a, p_faceright.y * y_a);\n"
            + "                        \n"
            + "                        vec2 chinleft = vec2(p_chinleft.x * x_a, p_chinleft.y * y_a);\n"
            + "                        vec2 chinright = vec2(p_chinright.x * x_a, p_chinright.y * y_a);\n"
            + "                        \n"
            + "                        vec2 nose = vec2(p_nose.x * x_a, p_nose.y * y_a);\n"
            + "                        vec2 chin = vec2(p_chin.x * x_a, p_chin.y * y_a);\n"
            + "                        \n"
            + "                        vec2 chinCenter = nose + (chin - nose) * 0.7;\n"
            + "                        \n"
            + "                        float weight = 0.0;\n"
            + "                        float face_width = distance(eyea, eyeb);\n"
            + "                        \n"
            + "                        \n"
            + "                        // eye1\n"
            + "                        float eyeRadius = face_width * 0.27;\n"
            + "                        float dis_eye1 = distance(newCoord, eyea);\n"
            + "                        if(dis_eye1 <= eyeRadius)\n"
            + "                        {\n"
            + "                            weight = pow(dis_eye1 / eyeRadius, threshold);\n"
            + "                            newCoord = eyea + (newCoord - eyea) * weight ;\n"
            + "                        }\n"
            + "                        \n"
            + "                        // eye2\n"
            + "                        float dis_eye2 = distance(newCoord, eyeb);\n"
            + "                        if(dis_eye2 <= eyeRadius)\n"
            + "                        {\n"
            + "                            weight = pow(dis_eye2 / eyeRadius,threshold);\n"
            + "                            newCoord = eyeb + (newCoord - eyeb) * weight;\n"
            + "                        }\n"
            + "                        float radius = face_width*1.0;\n"
            + "                        vec2 leftF = faceleft;\n"
            + "                        vec2 targetleftF = nose + (leftF - nose) * thresholdface;\n"
            + "\n"
            + "                        vec2 leftFplus = vec2(0.0);\n"
            + "                        leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n"
            + "                        newCoord = newCoord - leftFplus;\n"
            + "                        \n"
            + "                        vec2 rightF = faceright;\n"
            + "                        vec2 targetrightF = nose + (rightF - nose) * thresholdface;\n"
            + "//                        vec2 targetrightF = nose + (rightF - nose) * 0.98;\n"
            + "                        vec2 rightFplus = vec2(0.0);\n"
            + "                        rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n"
            + "                        newCoord = newCoord - rightFplus;\n"
            + "\n"
            + "                        radius = face_width*1.2;\n"
            + "                        vec2 leftC = chinleft;\n"
            + "                        vec2 targetleftC = chinCenter + (leftC - chinCenter) * thresholdchin;\n"
            + "//                        vec2 targetleftC = chinCenter + (leftC - chinCenter) * 0.96;\n"
            + "\n"
            + "                        vec2 leftCplus = vec2(0.0);\n"
            + "                        leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n"
            + "                        newCoord = newCoord - leftCplus;\n"
            + "                        \n"
            + "                        vec2 rightC = chinright;\n"
            + "                        vec2 targetrightC = chinCenter + (rightC - chinCenter) * thresholdchin;\n"
            + "//                        vec2 targetrightC = chinCenter + (rightC - chinCenter) * 0.96;\n"
            + "                        vec2 rightCplus = vec2(0.0);\n"
            + "                        rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n"
            + "                        newCoord = newCoord - rightCplus;\n"
            + "                    }\n"
            + "                    newCoord = vec2(newCoord.x / x_a, newCoord.y / y_a);\n"
            + "                    gl_FragColor = texture2D(inputImageTexture, newCoord); \n"
            + "                 }\n";
    /**
     * Eight (x, y) pairs in the order faceleft, faceright, chin, nose, eyea, eyeb, chinleft,
     * chinright, given as fractions of the image size, matching what getControlPts builds and what
     * the shader unpacks.
     */
    private int cptsLocation;
    private float[] cpts;

    /**
     * Exponent for both eye magnifications. Within a circle of 0.27 times the eye distance, the
     * sample point is pulled toward the centre by pow(d / r, threshold). With threshold 1.5, a
     * pixel a quarter of the way out samples at 0.25 * 0.125, about 0.031 of the radius, which
     * enlarges the eye; a threshold of 1 changes nothing. The result stays continuous at the
     * circle's edge, and the second eye is warped from the coordinate the first produced.
     */
    private int thresholdLocation;
    private float threshold;

    /**
     * Image width and height; the shader divides each by 100 to scale coordinates, so only their
     * ratio changes the warp.
     */
    private int widthLocation;
    private float width;

    private int heightLocation;
    private float height;

    /**
     * Same pull as for the cheeks, applied to the two chin-side points but aimed at chinCenter,
     * 70% of the way from nose to chin, with a radius of 1.2 times the eye distance.
     */
    private int thresholdchinLocation;
    private float thresholdchin;

    /**
     * Scales each cheek point's distance from the nose to get its target, so a value below 1 puts
     * the target inward. faceStretch clamps the move to the radius, which is the eye distance, and
     * weights it by 1 - d / radius. Because that offset is subtracted, a pixel at the cheek point
     * samples from beyond it: with 0.9 and the cheek 0.5 units from the nose, the pixel there
     * shows content 0.05 units farther out, drawing the contour inward.
     */
    private int thresholdfaceLocation;
    private float thresholdface;

    /**
     * Only the array reference and the values are kept here, so any change the caller makes to
     * cpts before onInit is what gets uploaded; nothing reaches the GPU until then.
     */
    public GPUImageEnlargeEyesAndFacialLiftFilter(float[] cpts, float thresholdEyes,
            float thresholdface,float thresholdchin,float width,float height) {
        super(NO_FILTER_VERTEX_SHADER, COLOR_ENLARGEEYES_FACIALLIFT_FRAGMENT_SHADER);
        this.cpts =cpts;
        this.threshold = thresholdEyes;
        this.width =width;
        this.height = height;
        this.thresholdchin =thresholdchin;
        this.thresholdface = thresholdface;
    }

    /**
     * This constructor leaves cpts and all thresholds at their defaults; cpts is then not uploaded.
     */
    public GPUImageEnlargeEyesAndFacialLiftFilter(final String vertexShader,
            final String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        // Uniform locations can only be looked up once super.onInit has built and linked the
        // program.
        super.onInit();
        cptsLocation = GLES20.glGetUniformLocation(getProgram(), "cpts");
        thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
        setFloat(thresholdLocation, threshold);
        // cpts must hold at least 16 values to fill the shader array; a filter built from its
        // shaders alone has none to upload.
        if (cpts != null) {
            setFloatArray(cptsLocation,cpts);
        }
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        thresholdfaceLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdface");
        thresholdchinLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdchin");
        // If a uniform name is absent from the program, for example when custom shaders are passed
        // in, its location is -1, and GL ignores a value set there.
        setFloat(thresholdfaceLocation,thresholdface);
        setFloat(thresholdchinLocation,thresholdchin);
        setFloat(widthLocation,width);
        setFloat(heightLocation,height);
    }

    // Picks the face, chin, nose and eye landmarks and normalizes them by the image size
    // into the 16 values expected by the "cpts" uniform.
    public static float[] getControlPts(float[] landmarks,int width ,int height) {
        float[] faceleft = new float[2];
        float[] faceright = new float[2];
        float[] chin = new float[2];
        float[] nose = new float[2];
        float[] eyea = new float[2];
        float[] eyeb = new float[2];
        float[] chinleft = new float[2];
        float[] chinright = new float[2];
        float[] cpts = new float[16];

        // Landmarks are interleaved x,y values, so index 2k holds point k's x. Dividing by the
        // image size normalizes it, e.g. an x of 270 in a 540-wide image gives 0.5. The array
        // needs at least 92 entries, and a zero width or height produces infinite or NaN values
        // rather than an exception, since the division is done in float.
        faceleft[0] = landmarks[8] / width;
        faceleft[1] = landmarks[9] / height;
        cpts[0] = faceleft[0];
        cpts[1] = faceleft[1];

        faceright[0] = landmarks[24] / width;
        faceright[1] = landmarks[25] / height;
        cpts[2] = faceright[0];
        cpts[3] = faceright[1];

        chin[0] = landmarks[16] / width;
        chin[1] = landmarks[17] / height;
        cpts[4] = chin[0];
        cpts[5] = chin[1];

        nose[0] = landmarks[60] / width;
        nose[1] = landmarks[61] / height;
        cpts[6] = nose[0];
        cpts[7] = nose[1];

        // Each eye centre is the midpoint of two landmarks; x values of 100 and 140 in a 400-wide
        // image give (100 + 140) / 2 / 400 = 0.3.
        eyea[0] = (landmarks[72] + landmarks[78]) / 2.0f / width;
        eyea[1] = (landmarks[73] + landmarks[79]) / 2.0f / height;
        cpts[8] = eyea[0];
        cpts[9] = eyea[1];

        eyeb[0] = (landmarks[84] + landmarks[90]) / 2.0f / width;
        eyeb[1] = (landmarks[85] + landmarks[91]) / 2.0f / height;
        cpts[10] = eyeb[0];
        cpts[11] = eyeb[1];

        chinleft[0] = landmarks[12] / width;
        chinleft[1] = landmarks[13] / height;
        cpts[12] = chinleft[0];
        cpts[13] = chinleft[1];

        chinright[0] = landmarks[20] / width;
        chinright[1] = landmarks[21] / height;
        cpts[14] = chinright[0];
        cpts[15] = chinright[1];
        // A new array is returned on each call; the per-point arrays above exist only to fill it.
        return cpts;
    }
}
