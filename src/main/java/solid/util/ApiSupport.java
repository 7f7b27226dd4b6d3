/*
 * Boolean flags, each fixed once when the class loads, that are true when the running platform's
 * SDK_INT is at least the version code it is compared with. Callers branch on a constant instead
 * of comparing versions themselves.
 */
package solid.util;

import android.os.Build;

/**
 * The type Api support.
 */
public final class ApiSupport {

    /**
     * ICE_CREAM_SANDWICH is API 14. For example, on an API 18 device PHOTO_MOVIE (JELLY_BEAN_MR2,
     * 18) is true, while DOCUMENT_PROVIDER (KITKAT, 19) is false.
     */
    public static final boolean PROPERTY_ANIMATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static final boolean DOCUMENT_PROVIDER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    public static final boolean CONTACT_SORT_KEY_PRIMARY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static final boolean UI_LAYOUT_FULLSCREEN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean RETRIEVE_MY_MEMORY_STATE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean RETRIEVE_TOTAL_MEMORY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean MEDIA_HAS_WIDTH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean INTENT_GET_CLIP_DATA = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean CHOREOGRAPHER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * LOLLIPOP is API 21, so this is false on every KitKat or older device.
     */
    public static final boolean PARALLEL_GC = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static final boolean GRADIENT_SET_COLORS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * M is API 23.
     */
    public static final boolean FINGERPRINT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static final boolean VIDEO_ROTATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    public static final boolean PHOTO_MOVIE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    private ApiSupport() {
    }
}
