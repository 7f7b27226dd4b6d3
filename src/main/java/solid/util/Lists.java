/*
 * Null-tolerant list helpers: emptiness checks, list construction, a comparator-based difference
 * and fixed-size partitioning. The methods that produce lists build new ArrayLists rather than
 * views of their inputs.
 */
package solid.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Lists {
    private Lists() { }

    public static <T> boolean isEmpty(T[] arr) {
        return arr == null || arr.length == 0;
    }

    public static <T> boolean isEmpty(Collection<T> col) {
        return col == null || col.isEmpty();
    }

    public static <T> boolean notEmpty(Collection<T> col) {
        return col != null && col.size() > 0;
    }

    public static <T> List<T> newArrayList(T... xs) {
        // Capacity is at least 1, so an empty varargs call still gets a usable backing array. xs
        // itself must not be null.
        List<T> list = new ArrayList<>(xs.length > 0 ? xs.length : 1);
        Collections.addAll(list, xs);
        return list;
    }

    public static <T> List<T> newArrayList(Collection<? extends T> originalList) {
        return new ArrayList<>(originalList);
    }

    public static <T> List<T> diff(Collection<T> s, Collection<T> t, Comparator<T> equals) {
        // Keeps each element of s that has no match in t under equals.compare == 0, preserving s's
        // order and duplicates. For example, s=[1,1,3] and t=[3] give [1,1]. A null s gives an
        // empty list, and a null t copies all of s.
        List<T> ret = new ArrayList<>();
        if (s != null) {
            if (t != null) {
                for (T o1 : s) {
                    boolean exists = false;
                    for (T o2 : t) {
                        if (equals.compare(o1, o2) == 0) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        ret.add(o1);
                    }
                }
            } else {
                ret.addAll(s);
            }
        }

        return ret;
    }

    public static <T> List<List<T>> partition(List<T> itemList, int partitionSize) {
        // Splits the list into consecutive chunks of partitionSize, with the last chunk holding
        // the remainder. For example, 5 items with size 2 give chunks of 2, 2 and 1. An empty list
        // gives an empty result.
        if (partitionSize <= 0) {
            throw new IllegalArgumentException("partitionSize must be > 0");
        }

        List<List<T>> outList = new ArrayList<>();
        for (int i = 0; i < itemList.size(); ) {
            List<T> partitionList = new ArrayList<>();
            // min keeps the last chunk within the list's bounds.
            int endIndex = Math.min(i + partitionSize, itemList.size());
            for (int j = i; j < endIndex; j++) {
                partitionList.add(itemList.get(j));
            }
            outList.add(partitionList);
            i = endIndex;
        }
        return outList;
    }
}
