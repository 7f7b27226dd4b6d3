/*
 * Plane geometry helpers that treat lines in slope-intercept form. They work with a quadrilateral
 * given as eight floats, four x,y corners in order. isInRect and getNearestLine read the corners
 * cyclically (indices mod 8) and pair side 1–4 against side 2–3 to test whether a point lies
 * vertically between two opposite sides.
 */
package com.ss.android.bling.editor.util;

import android.graphics.PointF;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 几何辅助函数
 */
public class GeometryUtils {
    /**
     * 得到过某点和已知线段垂直的线段的交点坐标
     *
     * @param x1 线段上点1
     * @param y1 线段上点1
     * @param x2 线段上点2
     * @param y2 线段上点2
     * @param x  某点坐标x
     * @param y  某点坐标y
     * @return 交点坐标
     */
    public static PointF getVerticalCrossPoint(float x1, float y1, float x2, float y2, float x, float y) {
        // A vertical segment has no finite slope, so the foot of the perpendicular shares its x
        // and keeps the point's y.
        if (x1 == x2) {
            return new PointF(x1, y);
        } else {
            float a1 = getSlope(x1, y1, x2, y2);
            float b1 = getIntercept(x1, y1, a1);

            float a2 = 1.0f * x + a1 * y;
            float b2 = a1 * b1;

            // Intersects y = a1*x + b1 with its perpendicular through (x, y). For y = x and point
            // (2, 0), xx = (2 - 0) / 2 = 1 and yy = 1.
            float xx = (a2 - b2) / (a1 * a1 + 1);
            float yy = a1 * xx + b1;

            return new PointF(xx, yy);
        }
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        float dd = (x2 - x1) * (x2 - x1)
                + (y2 - y1) * (y2 - y1);
        return (float) Math.sqrt(dd);
    }

    /**
     * The range is closed, and the bounds may come in either order.
     */
    public static boolean between(float v, float min, float max) {
        if ((v >= min && v <= max) || v >= max && v <= min) {
            return true;
        }
        return false;
    }

    public static float getIntercept(float x1, float y1, float a) {
        return y1 - a * x1;
    }

    public static float getSlope(float x1, float y1, float x2, float y2) {
        // A vertical line gives an infinite slope, or NaN when both points coincide.
        return (y1 - y2) / (x1 - x2);
    }

    /**
     * 涉及到坐标参数旋转的复用代码封装
     * y=a * x + b
     * a = (y1 - y2) / (x1 - x2);
     * b = y1 - a * x1;
     */
    public static boolean isInRect(float x, float y, float[] rect) {
        // Runs for i = 0 and 2 only. First it tests corners 1–4 against 2–3, then 2–1 against 3–4,
        // so the point must lie between both pairs of opposite sides.
        for (int i = 0; i < 4; i += 2) {
            float x1 = rect[i % 8];
            float y1 = rect[(i + 1) % 8];
            float x2 = rect[(i + 2) % 8];
            float y2 = rect[(i + 3) % 8];
            float x3 = rect[(i + 4) % 8];
            float y3 = rect[(i + 5) % 8];
            float x4 = rect[(i + 6) % 8];
            float y4 = rect[(i + 7) % 8];

            float a1 = getSlope(x1, y1, x4, y4);
            float b1 = getIntercept(x1, y1, a1);

            float a2 = getSlope(x2, y2, x3, y3);
            float b2 = getIntercept(x2, y2, a2);

            boolean isBetween;

            // If either side is vertical, the test falls back to comparing x with the x of this
            // rotation's first two corners.
            if (!Float.isInfinite(a1) && !Float.isInfinite(a2)) {
                isBetween = between(y, a1 * x + b1, a2 * x + b2);
            } else {
                isBetween = between(x, x1, x2);
            }

            if (!isBetween) {
                return false;
            }
        }
        return true;
    }

    public static Pair<PointF, PointF> getNearestLine(float x, float y, float[] rect) {
        // Tries all four rotations. The first in which the point lies between the two opposite
        // sides returns side x1–x2 or side x3–x4, whichever has the smaller summed distance from
        // the point to its ends.
        for (int i = 0; i < 8; i += 2) {
            float x1 = rect[i % 8];
            float y1 = rect[(i + 1) % 8];
            float x2 = rect[(i + 2) % 8];
            float y2 = rect[(i + 3) % 8];
            float x3 = rect[(i + 4) % 8];
            float y3 = rect[(i + 5) % 8];
            float x4 = rect[(i + 6) % 8];
            float y4 = rect[(i + 7) % 8];

            float a1 = getSlope(x1, y1, x4, y4);
            float b1 = getIntercept(x1, y1, a1);

            float a2 = getSlope(x2, y2, x3, y3);
            float b2 = getIntercept(x2, y2, a2);

            boolean isBetween;

            isBetween = between(y, a1 * x + b1, a2 * x + b2);

            if (isBetween) {
                float d1 = getDistance(x, y, x1, y1) + getDistance(x, y, x2, y2);
                float d2 = getDistance(x, y, x3, y3) + getDistance(x, y, x4, y4);

                if (d1 < d2) {
                    return new Pair<>(new PointF(x1, y1), new PointF(x2, y2));
                } else {
                    return new Pair<>(new PointF(x3, y3), new PointF(x4, y4));
                }
            }
        }

        // If no rotation matched, each edge from corner i to corner i+2 is scored by the summed
        // distance to its two ends.
        ArrayList<Pair<Float, Integer>> unsort = new ArrayList<>();
        for (int i = 0; i < 8; i += 2) {
            float x1 = rect[i % 8];
            float y1 = rect[(i + 1) % 8];
            float x2 = rect[(i + 2) % 8];
            float y2 = rect[(i + 3) % 8];

            float d = getDistance(x, y, x1, y1) + getDistance(x, y, x2, y2);

            unsort.add(new Pair<Float, Integer>(d, i));
        }

        Collections.sort(unsort, new Comparator<Pair<Float, Integer>>() {
            @Override
            public int compare(Pair<Float, Integer> lhs, Pair<Float, Integer> rhs) {
                return Float.compare(lhs.first, rhs.first);
            }
        });

        // Collections.sort is stable, so on a tie the edge starting at the lower index wins.
        int i = unsort.get(0).second;

        return new Pair<>(new PointF(rect[i % 8], rect[(i + 1) % 8]), new PointF(rect[(i + 2) % 8], rect[(i + 3) % 8]));
    }

}
