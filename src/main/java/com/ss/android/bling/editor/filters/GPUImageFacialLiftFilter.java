/*
 * Slims the face in a GPUImage frame by warping where each pixel is sampled, around eight facial
 * control points. getControlPts turns a flat array of landmark pixel coordinates into sixteen
 * fractions of image size. The constructor stores them with two strength factors and the image
 * width and height. onInit runs after the base class builds the shader program; it looks up each
 * uniform and uploads these values. The fragment shader then pulls the left and right face contour
 * toward the nose, and the two chin points toward a point between nose and chin.
 */
package com.ss.android.bling.editor.filters;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageFacialLiftFilter extends GPUImageFilter {

	/**
	 * Uniform handles in the shader program, looked up in onInit, so they hold no valid value
	 * before it has run.
	 */
	private int cptsLocation;
	private int widthLocation;
	private int heightLocation;
	private int thresholdfaceLocation;
	private int thresholdchinLocation;
	/**
	 * Eight (x, y) control points as fractions of image width and height, in the slot order
	 * getControlPts writes and the shader reads.
	 */
	private float[] cpts;
	/**
	 * Image size; the shader scales x by width/100 and y by height/100 and divides back at the
	 * end, so only the width to height ratio shapes the warp.
	 */
	private float width;
	private float height;
	/**
	 * Target factors: a face point's target is nose + (point - nose) * thresholdface, so 1.0
	 * leaves it in place and 0.9 moves the target 10% toward the nose; thresholdchin does the same
	 * toward the chin center.
	 */
	private float thresholdface;
	private float thresholdchin;



	/**
	 * Per pixel, coordinates are scaled by width/100 and height/100 so distances are measured
	 * without aspect stretch (400x800 gives factors 4 and 8). faceStretch caps the
	 * origin-to-target shift at radius and weights it by 1 - distance/radius, clamped to [0,1]:
	 * full shift at the control point, none beyond radius. Four shifts are subtracted in turn,
	 * each from the already moved coordinate. Radius is the eye distance for face points and 1.2
	 * times it for chin points. The chin center sits 70% of the way from nose to chin. If nose x
	 * or y is 0.03 or less, as with all zeros, pixels are sampled unchanged.
	 */
	public static final String COLOR_FACIALLIFT_FRAGMENT_SHADER = "" +
			"                precision highp float;\n" +
			"                uniform  float cpts[16];\n" +
			"                uniform  float thresholdface;\n" +
			"                uniform  float thresholdchin;\n" +
			"                uniform  float width;\n" +
			"                uniform  float height;\n" +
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
			"                      vec2 p_faceleft=vec2(cpts[0],cpts[1]);\n" +
			"                      vec2 p_faceright=vec2(cpts[2],cpts[3]);\n" +
			"                      vec2 p_chin=vec2(cpts[4],cpts[5]);\n" +
			"                      vec2 p_nose=vec2(cpts[6],cpts[7]);\n" +
			"                      vec2 p_eyea=vec2(cpts[8],cpts[9]);\n" +
			"                      vec2 p_eyeb=vec2(cpts[10],cpts[11]);\n" +
			"                      vec2 p_chinleft=vec2(cpts[12],cpts[13]);\n" +
			"                      vec2 p_chinright=vec2(cpts[14],cpts[15]);\n" +
			"                    float x_a = width/100.0;\n"+
			"                    float y_a = height/100.0;\n"+
			"\n" +
			"                    vec2 newCoord = vec2(textureCoordinate.x * x_a, textureCoordinate.y * y_a);\n" +
			"                   vec4 color; \n" +
			"\n" +
			"                    if(p_nose.x > 0.03&& p_nose.y > 0.03)\n" +
			"                    {\n" +
			"                        vec2 eyea = vec2(p_eyea.x * x_a, p_eyea.y * y_a);\n" +
			"                        vec2 eyeb = vec2(p_eyeb.x * x_a, p_eyeb.y * y_a);\n" +
			"                        vec2 faceleft = vec2(p_faceleft.x * x_a, p_faceleft.y * y_a);\n" +
			"                        vec2 faceright = vec2(p_faceright.x * x_a, p_faceright.y * y_a);\n" +
			"                        \n" +
			"                        vec2 chinleft = vec2(p_chinleft.x * x_a, p_chinleft.y * y_a);\n" +
			"                        vec2 chinright = vec2(p_chinright.x * x_a, p_chinright.y * y_a);\n" +
			"                        \n" +
			"                        vec2 nose = vec2(p_nose.x * x_a, p_nose.y * y_a);\n" +
			"                        vec2 chin = vec2(p_chin.x * x_a, p_chin.y * y_a);\n" +
			"                        vec2 chinCenter = nose + (chin - nose) * 0.7;\n" +
			"                        float weight = 0.0;\n" +
			"                        float face_width = distance(eyea, eyeb);\n" +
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
			"\n" +
			"                    }\n" +
			"                        newCoord = vec2(newCoord.x / x_a, newCoord.y / y_a);\n" +
			"                    gl_FragColor = texture2D(inputImageTexture, newCoord); \n" +
			"                 }\n";


	/**
	 * Keeps the given cpts array reference; all values reach the shader only in onInit, so they
	 * must be set before the filter is initialised.
	 */
	public GPUImageFacialLiftFilter(float[] cpts, float thresholdface, float thresholdchin, float width, float height) {
		super(NO_FILTER_VERTEX_SHADER, COLOR_FACIALLIFT_FRAGMENT_SHADER);
		this.cpts = cpts;
		this.thresholdface = thresholdface;
		this.thresholdchin = thresholdchin;
		this.width = width;
		this.height = height;
	}

	/**
	 * This constructor leaves cpts null, so onInit does not upload it. Use it only with a shader
	 * that does not need these uniforms.
	 */
	public GPUImageFacialLiftFilter(final String vertexShader, final String fragmentShader) {
		super(vertexShader, fragmentShader);
	}

	@Override
	public void onInit() {
		// Must come first: the base class creates the program that getProgram returns, and the
		// uniform lookups below need it.
		super.onInit();
		cptsLocation = GLES20.glGetUniformLocation(getProgram(), "cpts");
		thresholdfaceLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdface");
		thresholdchinLocation = GLES20.glGetUniformLocation(getProgram(), "thresholdchin");
		setFloat(thresholdfaceLocation, thresholdface);
		setFloat(thresholdchinLocation, thresholdchin);
		if (cpts != null) {
			setFloatArray(cptsLocation, cpts);
		}

		widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
		heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
		setFloat(widthLocation, width);
		setFloat(heightLocation, height);
	}

	//关键点需要得到百分比
	public static float[] getControlPts(float[] landmarks, int width, int height) {
		// Reads landmarks as a flat array of pixel pairs, x at an even index and y at the next,
		// and divides by image size. It needs at least 92 entries. A zero width or height gives
		// infinite or NaN values, not an exception.
		float[] faceleft = new float[2];
		float[] faceright= new float[2];
		float[] chin  = new float[2];
		float[] nose= new float[2];
		float[] eyea= new float[2];
		float[] eyeb= new float[2];
		float[] chinleft= new float[2];
		float[] chinright= new float[2];
		// Slot order here must match the cpts indices read in the shader's main.
		float[] cpts = new float[16];


		// Example: landmarks[8] = 120 with width 480 gives faceleft x = 0.25.
		faceleft[0] = landmarks[8]/width;
		faceleft[1] = landmarks[9]/height;
		cpts[0] = faceleft[0];
		cpts[1] = faceleft[1];

		faceright[0] = landmarks[24]/width;
		faceright[1] = landmarks[25]/height;
		cpts[2] = faceright[0];
		cpts[3] = faceright[1];

		chin[0] = landmarks[16]/width;
		chin[1] = landmarks[17]/height;
		cpts[4] = chin[0];
		cpts[5] = chin[1];

		nose[0] = landmarks[60]/width;
		nose[1] = landmarks[61]/height;
		cpts[6] = nose[0];
		cpts[7] = nose[1];

		// Each eye point is the midpoint of two landmarks; the shader uses the distance between
		// the two midpoints as the warp radius.
		eyea[0] = (landmarks[72] + landmarks[78])/2.0f/width;
		eyea[1] = (landmarks[73] + landmarks[79])/2.0f/height;
		cpts[8] = eyea[0];
		cpts[9] = eyea[1];

		eyeb[0] = (landmarks[84] + landmarks[90])/2.0f/width;
		eyeb[1] = (landmarks[85] + landmarks[91])/2.0f/height;
		cpts[10] = eyeb[0];
		cpts[11] = eyeb[1];


		chinleft[0] = landmarks[12]/width;
		chinleft[1] = landmarks[13]/height;
		cpts[12] = chinleft[0];
		cpts[13] = chinleft[1];

		chinright[0] = landmarks[20]/width;
		chinright[1] = landmarks[21]/height;
		cpts[14] = chinright[0];
		cpts[15] = chinright[1];


		return cpts;
	}
}
