/*
 * Reads the visible item range, scroll proportion and scrolling speed of a RecyclerView, and
 * scrolls it toward a position. getVisibleItemRange handles linear, grid and staggered grid layout
 * managers and throws for any other, and calculateSpeed and scrollToPosition both build on it.
 * calculateSpeed is meant to be called repeatedly, each time given back the time and position it
 * returned on the previous call.
 */
package com.ss.android.bling.utils;

import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import solid.util.Tuple3;

public final class RecyclerViewUtils {
  private RecyclerViewUtils() {
  }

  /**
   * Returns (first, last) adapter positions; for a staggered grid these are the lowest first and
   * the highest last over all spans. Linear managers report RecyclerView.NO_POSITION, which is -1,
   * when nothing is visible.
   */
  public static Pair<Integer, Integer> getVisibleItemRange(final RecyclerView recyclerView) {
    Pair<Integer, Integer> p;
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof LinearLayoutManager) {
      LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
      int lastVisible = lm.findLastVisibleItemPosition();
      int firstVisible = lm.findFirstVisibleItemPosition();
      p = new Pair<>(firstVisible, lastVisible);
    } else if (layoutManager instanceof GridLayoutManager) {
      GridLayoutManager gm = (GridLayoutManager) layoutManager;
      int lastVisible = gm.findLastVisibleItemPosition();
      int firstVisible = gm.findFirstVisibleItemPosition();
      p = new Pair<>(firstVisible, lastVisible);
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
      // Each span reports its own first and last visible item, with one array slot per span.
      int[] findLastVisibleItemPositions = new int[staggeredGridLayoutManager.getSpanCount()];
      staggeredGridLayoutManager.findLastVisibleItemPositions(findLastVisibleItemPositions);
      int lastVisibleItemPosition = findMax(findLastVisibleItemPositions);
      int[] findFirstVisibleItemPositions = new int[staggeredGridLayoutManager.getSpanCount()];
      staggeredGridLayoutManager.findFirstVisibleItemPositions(findFirstVisibleItemPositions);
      int firstVisibleItemPosition = findMin(findFirstVisibleItemPositions);
      p = new Pair<>(firstVisibleItemPosition, lastVisibleItemPosition);
    } else {
      throw new RuntimeException(
              "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager, StaggeredGridLayoutManager");
    }
    return p;
  }


  public static int getItemCount(RecyclerView recyclerView) {
    return recyclerView.getLayoutManager().getItemCount();
  }

  //  scroller pos
  public static float computeVerticalScrollProportion(final RecyclerView recyclerView) {
    // For example, offset 300, extent 1000 and range 1600 give 300 / (1600 - 1000) = 0.5, halfway
    // down.
    int offset = recyclerView.computeVerticalScrollOffset();
    int extent = recyclerView.computeVerticalScrollExtent();
    int range = recyclerView.computeVerticalScrollRange();
    // Gives 0 at the top and 1 at the bottom; content that fits the view (range equals extent)
    // gives 0.
    return range > extent ? offset / (float) (range - extent) : 0f;
  }

  //  Utility method: find maximum value
  private static int findMax(int[] lastVisibleItemPositions) {
    // Expects a non-empty array, because the first element seeds the maximum; findMin below works
    // the same way.
    int max = lastVisibleItemPositions[0];
    for (int value : lastVisibleItemPositions) {
      if (value > max) {
        max = value;
      }
    }
    return max;
  }

  //  Utility method: find minimum value
  private static int findMin(int[] firstVisibleItemPositions) {
    int min = firstVisibleItemPositions[0];
    for (int value : firstVisibleItemPositions) {
      if (value < min) {
        min = value;
      }
    }
    return min;
  }

  /**
   * 计算速度: 每秒滚动了多少项
   *
   * @return the rate(per second)
   */
  public static Tuple3<Integer, Long, Integer> calculateSpeed(final RecyclerView recyclerView,
                                                              final int lastFirstVisibleItemPosition,
                                                              final long lastCheckTime) {
    // Speed is items moved per second: 12 positions in 600 ms gives 12 * 1000 / 600 = 20. The
    // position used is the range's second value, the last visible item, and a zero interval counts
    // as 1 ms so the division cannot be by zero. Returns (speed, now, position) so the caller can
    // pass the last two back on the next call.
    long currentTimeMillis = System.currentTimeMillis();
    Pair<Integer, Integer> visibleItemRange = RecyclerViewUtils.getVisibleItemRange(recyclerView);
    int firstVisibleItemPosition = visibleItemRange.second;
    int diffItemNum = Math.abs(firstVisibleItemPosition - lastFirstVisibleItemPosition);
    long timeScrollInMS = currentTimeMillis - lastCheckTime;
    if (0L == timeScrollInMS) timeScrollInMS = 1L;
    long speed = diffItemNum * 1000 / timeScrollInMS;
    // 当前时间, 记录滚动速度
    return Tuple3.create((int) speed, currentTimeMillis, firstVisibleItemPosition);
  }

  /**
   * Pushes the target past the requested item by half the visible span, in the direction of
   * travel. With items 10 to 20 visible, mid is 15 and diff is 5, so pos 30 becomes 35 and pos 4
   * becomes -1, which the clamp raises to 0. Results above count - 1 are cut to the last item.
   */
  public static void scrollToPosition(RecyclerView recyclerView, int pos, boolean smooth) {
    int count = RecyclerViewUtils.getItemCount(recyclerView);
    Pair<Integer, Integer> visibleItemRange = RecyclerViewUtils.getVisibleItemRange(recyclerView);
    int mid = (visibleItemRange.first + visibleItemRange.second) / 2;
    int diff = (visibleItemRange.second - visibleItemRange.first) / 2;
    pos = pos > mid ? pos + diff : pos - diff;
    pos = Math.max(0, Math.min(pos, count - 1));
    if (smooth) {
      recyclerView.smoothScrollToPosition(pos);
    } else {
      recyclerView.scrollToPosition(pos);
    }
  }
}
