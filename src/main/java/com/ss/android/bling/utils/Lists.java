/*
 * Static helpers for lists: emptiness checks that treat null as empty, ArrayList factories, a
 * comparator-based difference, and fixed-size chunking into new lists.
 */
package com.ss.android.bling.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Common {@link java.util.List} utils.
 */
public final class Lists {
    private Lists() {
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean isEmpty(Collection<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean notEmpty(Collection<T> list) {
        return list != null && list.size() > 0;
    }

    public static <T> List<T> newArrayList(T... arr) {
        // Capacity equals the element count, raised to 1 when called with no arguments.
        List<T> list = new ArrayList<T>(arr.length > 0 ? arr.length : 1);
        Collections.addAll(list, arr);
        return list;
    }

    public static <T> List<T> newArrayList(Collection<? extends T> collection) {
        return new ArrayList<T>(collection);
    }

    /**
     * Returns the material in list S that is not in t
     * 类似mysql中的 select s.* from s left join t on s.id = t.id where t.id = NULL
     */
    public static <T> List<T> diff(Collection<T> s, Collection<T> t, Comparator<T> c) {
        // Keeps each element of s, duplicates included and in iteration order, that c reports
        // equal to no element of t; e.g. s=[1,2,2,3] and t=[2] give [1,3]. Null s gives an empty
        // list and null t a copy of s, and the cost is one compare per pair.
        List<T> diffList = new ArrayList<T>();
        if (s != null) {
            if (t == null) {
                diffList.addAll(s);
            } else {
                for (T a : s) {
                    boolean isContain = false;
                    for (T b : t) {
                        if (c.compare(a, b) == 0) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        diffList.add(a);
                    }
                }
            }
        }

        return diffList;
    }

    public static <T> List<List<T>> partition(List<T> list, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("partitionSize must be > 0");
        }

        List<List<T>> partitionList = new ArrayList<List<T>>();

        int fromIndex = 0;
        while (fromIndex < list.size()) {
            List<T> partition = new ArrayList<T>();

            // Each chunk is a new ArrayList copy; e.g. 5 items with size 2 give [0,1], [2,3], [4],
            // and an empty list gives no chunks.
            int toIndex = Math.min(fromIndex + size, list.size());

            for (int i = fromIndex; i < toIndex; ++i) {
                partition.add(list.get(i));
            }
            partitionList.add(partition);

            fromIndex = toIndex;
        }

        return partitionList;
    }
}
