package com.ss.android.bling.glide.transformations;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of beautified bitmaps, keyed only by intensity; the input bitmap is not part
 * of the key.
 */
public final class FaceBeautificationCache {
    private final static Map<String,Bitmap> bitmapCache=new HashMap<String, Bitmap>();
    public static Bitmap getBeautyFromCache(Bitmap bitmap,float beautyIntensity){
        // For example, intensity 0.5 gives key "-0.5", so different photos at the same intensity
        // share one entry.
        String hashCode="-"+String.valueOf(beautyIntensity);
        if(bitmapCache.containsKey(hashCode)){
            Bitmap bp= bitmapCache.get(hashCode);
            if(bp!=null&&!bp.isRecycled()) {
                return bp;
            }
        }
        return null;
    }
    public static void setBeautyFromCache(Bitmap bitmap,float beautyIntensity,Bitmap effectsBitmap) {
        String hashCode = "-" + String.valueOf(beautyIntensity);
        if (bitmapCache.containsKey(hashCode)) {
            bitmapCache.remove(hashCode);
        }
        bitmapCache.put(hashCode, effectsBitmap);
    }
    public static void  clearBeautyCache(){
        bitmapCache.clear();
    }
}
