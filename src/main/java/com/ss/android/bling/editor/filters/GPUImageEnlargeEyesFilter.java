/*
 * Applies eye enlargement for a single face with a fixed GPUImage fragment shader. getControlPts
 * turns one face's landmark array into 16 normalized control values. The constructor keeps them
 * with the strength, width and height, and onInit uploads all of them as uniforms, the points
 * through the cpts[16] array. Because the points are uniforms rather than source text, the same
 * shader source serves every face position.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageEnlargeEyesFilter extends GPUImageFilter {


    /**
     * Reads the eight points from cpts and scales coordinates by width/100 and height/100 so
     * distances match on both axes. When nose x and y are both above 0.03, it pulls each sample
     * toward the eye centres within 0.27 of the eye distance; the second eye is measured from the
     * coordinate already moved by the first. For a pixel halfway to the rim, threshold 2 gives
     * weight 0.25 and a sample 0.125 from the centre, while threshold 0 gives weight 1 and leaves
     * the pixel in place.
     */
    public static final String COLOR_ENLARGEEYES_FRAGMENT_SHADER =
            "" +
                    "                precision highp float;\n" +
                    "                uniform  float cpts[16];\n" +
                    "                uniform  float threshold;\n" +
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
                    "                    direction *= lengthB / lengthA;\n" +
                    "                    float infect = distance(textureCoord, originPosition);\n" +
                    "                    infect = infect/radius;\n" +
                    "                    infect = clamp(1.0 - infect, 0.0, 1.0);\n" +
                    "                    infect = pow(infect, curve);\n" +
                    "                    return direction * infect;\n" +
                    "                }\n" +
                    "                \n" +
                    "                void main()\n" +
                    "                {\n" +
                    "                      vec2 p_faceleft=vec2(cpts[0],cpts[1]);\n" +
                    "                      vec2 p_faceright=vec2(cpts[2],cpts[3]);\n" +
                    "                      vec2 p_chin=vec2(cpts[4],cpts[5]);\n" +
                    "                      vec2 p_nose=vec2(cpts[6],cpts[7]);\n" +
                    "                      vec2 p_eyea=vec2(cpts[8],cpts[9]);\n" +
                    "                      vec2 p_eyeb=vec2(cpts[10],cpts[11]);\n" +
                    "                      vec2 p_chinleft=vec2(cpts[12],cpts[13]);\n" +
                    "                      vec2 p_chinright=vec2(cpts[14],cpts[15]);\n" +
                    "                    float x_a = width/100.0;\n" +
                    "                    float y_a = height/100.0;\n" +
                    "\n" +
                    "                    vec2 newCoord = vec2(textureCoordinate.x * x_a, textureCoordinate.y * y_a);\n" +
                    "                    if(p_nose.x>0.03&&p_nose.y>0.03)\n" +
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
                    "                    }\n" +
                    "                    newCoord = vec2(newCoord.x / x_a, newCoord.y / y_a);\n" +
                    "                    gl_FragColor = texture2D(inputImageTexture, newCoord); \n" +
                    "                 }\n";

    /**
     * Uniform handle and value for the exponent of the eye warp.
     */
    private int thresholdLocation;
    private float threshold;
    /**
     * Divided by 100 in the shader; eye radius and distances scale together, so only the ratio of
     * width to height changes the result.
     */
    private int widthLocation;
    private float width;

    private int heightLocation;
    private float height;
    /**
     * Flattened control values in getControlPts layout; null when built from shaders alone, which
     * onInit checks.
     */
    private float[] cpts;
    private int cptsLocation;



    /**
     * Points, strength and size are only kept here and are sent to the GPU in onInit.
     */
    public GPUImageEnlargeEyesFilter(float[] cpts, float threshold,float width,float height) {
        super(NO_FILTER_VERTEX_SHADER, COLOR_ENLARGEEYES_FRAGMENT_SHADER);
       this.cpts=cpts;
        this.threshold = threshold;
        this.width=width;
        this.height=height;
    }

    /**
     * Uses the given shaders as they are; cpts stays null and the floats stay 0.
     */
    public GPUImageEnlargeEyesFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

    }

    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit so getProgram returns the linked program; uniforms are looked up
        // by the names the shader declares.
        cptsLocation = GLES20.glGetUniformLocation(getProgram(), "cpts");
        thresholdLocation = GLES20.glGetUniformLocation(getProgram(), "threshold");
        setFloat(thresholdLocation, this.threshold);
        // Uploads the 16 normalized values that the shader reads as cpts[0..15]; a filter built
        // from its shaders alone has none to upload.
        if (cpts != null) {
            setFloatArray(cptsLocation,cpts);
        }
        // width and height are uploaded here as given; the shader turns them into the per-axis
        // scale.
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        setFloat(widthLocation, this.width);
        setFloat(heightLocation, this.height);




    }
    // Picks 16 normalized control values (8 points) out of the landmark array of one face
    public static float[] getControlPts(float[] landmarks ,int width,int height){
        // Scratch pairs that only stage each x,y before it is copied into cpts.
        float[] faceleft = new float[2];
        float[] faceright = new float[2];
        float[] chin = new float[2];
        float[] nose = new float[2];
        float[] eyea = new float[2];
        float[] eyeb = new float[2];
        float[] chinleft = new float[2];
        float[] chinright = new float[2];
        // The output holds faceleft, faceright, chin, nose, eyea, eyeb, chinleft and chinright as
        // x,y pairs, the order the shader reads; the highest index read is 91, so landmarks needs
        // at least 92 values.
        float[] cpts=new float[16];
        // Divisions are in float arithmetic, so a zero width or height yields infinite or NaN
        // values rather than an exception.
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

        // eyea is a midpoint: y values 200 and 220 with height 800 give (200 + 220) / 2 / 800 =
        // 0.2625.
        eyea[0] = ( landmarks[72] + landmarks[78] )/2.0f / width;
        eyea[1] = ( landmarks[73] + landmarks[79] )/2.0f / height;
        cpts[8] = eyea[0];
        cpts[9] = eyea[1];

        eyeb[0] =( landmarks[84] + landmarks[90] )/2.0f / width;
        eyeb[1] =( landmarks[85] + landmarks[91] )/2.0f / height;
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
        // The returned array is new on each call, ready to pass to the constructor.
        return cpts;
    }
}
