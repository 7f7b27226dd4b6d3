/*
 * Process-wide map from beauty intensity to the last beautified bitmap, letting
 * FaceBeautificationTransformation skip face detection and filtering on a repeat. Keys are built
 * from the intensity alone, so 0.5f maps to "-0.5" and any two source bitmaps at that intensity
 * share one entry.
 */
package com.ss.android.bling.glide.transformations;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public final class FaceBeautificationCache {
    private final static Map<String,Bitmap> bitmapCache=new HashMap<String, Bitmap>();
    public static Bitmap getBeautyFromCache(Bitmap bitmap,float beautyIntensity){
        String key="-"+String.valueOf(beautyIntensity);
        if(bitmapCache.containsKey(key)){
            Bitmap cached= bitmapCache.get(key);
            // A null or recycled entry counts as a miss, though it is left in the map.
            if(cached!=null&&!cached.isRecycled()) {
                return cached;
            }
        }
        return null;
    }
    public static void setBeautyFromCache(Bitmap bitmap,float beautyIntensity,Bitmap effectsBitmap) {
        String key = "-" + String.valueOf(beautyIntensity);
        // An older bitmap under the same key is dropped from the map without being recycled.
        if (bitmapCache.containsKey(key)) {
            bitmapCache.remove(key);
        }
        bitmapCache.put(key, effectsBitmap);
    }
    public static void  clearBeautyCache(){
        bitmapCache.clear();
    }
}
