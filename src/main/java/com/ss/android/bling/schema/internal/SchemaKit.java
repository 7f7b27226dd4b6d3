/*
 * Dispatches a URL to route actions: findRouter picks the router of the first condition that
 * holds, the text after a known prefix loses its fragment and splits into path and query, and the
 * matching route's actions run in order with path groups, decoded query values and an optional
 * Parcelable as Param. Success is the AND of every action result.
 */
package com.ss.android.bling.schema.internal;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import lorriren.model.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func0;

import solid.infrastructure.AbsBean;

public class SchemaKit extends AbsBean {

  static final boolean DEBUG = false;

  public static final int PATTERN_NOT_MATCH = -1;
  public static final int PATTERN_IGNORE = 0;
  public static final int PATTERN_STREAM = 100;
  public static final int PATTERN_PICK = 101;
  private static final String TAG = "SchemaKit";

  private final List<String> prefix;
  private final List<Func0<Boolean>> conditionList;
  private final List<Router> routerList;

  private final Router emptyRouter = new Router(new ArrayList<>());

  SchemaKit(List<String> prefix, List<Func0<Boolean>> conditionList, List<Router> routerList) {
    this.prefix = prefix;
    this.conditionList = conditionList;
    this.routerList = routerList;
  }

  public boolean action(Context context, String url) {
    return action(context, url, null);
  }

  public boolean action(Context context, String url, Parcelable cache) {
    return action(context, url, cache, null);
  }

  public boolean action(Context context, String url, Parcelable cache, ActionCallback callback) {
    Router router = findRouter();

    boolean acted = false;
    // Without a callback nothing is forked, and async actions get the no-op callback via their
    // plain act.
    ChainCallback chainCallback = callback == null ? null : new ChainCallback(callback, url);
    for (String p : prefix) {
      int indexOfPrefix = url.indexOf(p);
      if (indexOfPrefix != -1) {
        String target = url.substring(indexOfPrefix + p.length());
        int indexOfFragment = target.lastIndexOf("#");
        if (indexOfFragment > 0) {
          target = target.substring(0, indexOfFragment);
        }

        // More than one '?' gives over two pieces, and then no query parameters are read.
        String[] pieces = target.split("\\?");
        String path = pieces[0];
        Pair<Router.RouteActions, Route.Result> findResult = router.find(path);
        if (findResult != null && findResult.second.match) {
          Log.d(TAG, "url match route: " + findResult.first.route.getClass().getName());

          Param param = new Param();
          param.putAll(findResult.second.param);

          if (pieces.length == 2) {
            String paramString = pieces[1];
            String[] paramPairs = paramString.split("&");
            for (String pair : paramPairs) {
              String[] paramSeg = pair.split("=");
              // "a=b" stores decoded b, bare "a" stores "", and a pair with two '=' is dropped.
              if (paramSeg.length == 2) {
                param.put(paramSeg[0], CommonUtils.decodeUrl(paramSeg[1]));
              } else if (paramSeg.length == 1) {
                param.put(paramSeg[0], "");
              }
            }
          }

          if (cache != null) {
            param.put("extra.schema", cache);
          }
          // An empty action list counts as not acted.
          acted = findResult.first.actions.length > 0;
          Action last = null;
          for (Action action : findResult.first.actions) {
            // Actions live in the router and are reused by later calls, so a flag set by next must
            // be cleared.
            if (last != null) {
              last.setGoNext(false);
            }

            if (action instanceof AsyncAction && chainCallback != null) {
              acted &= ((AsyncAction) action).act(context, url, param,
                  chainCallback.forkDependentCallback());
            } else {
              acted &= action.act(context, url, param);
            }

            // The chain continues only if this action called next during act.
            if (action.isGoNext()) {
              last = action;
            } else {
              break;
            }
          }

          // When every action called next, the final one still holds the flag.
          if (last != null) {
            last.setGoNext(false);
          }
        } else {
          // A found prefix whose path matches no route ends the prefix search.
          break;
        }
      }
    }

    Log.d(TAG, "url acted done: " + acted);
    if (chainCallback != null) {
      // This fork completes at once with the synchronous result; the caller's callback fires
      // whenever the set of outstanding forks becomes empty.
      chainCallback.forkDependentCallback().onComplete(url, acted);
    }
    return acted;
  }

  @Nullable public Route.Result match(String url) {
    // Finds the route without running actions; the '#' fragment is not stripped here.
    if (TextUtils.isEmpty(url)) return null;

    Router router = findRouter();
    for (String p : prefix) {
      int indexOfPrefix = url.indexOf(p);
      if (indexOfPrefix != -1) {
        String target = url.substring(indexOfPrefix + p.length());
        String[] pieces = target.split("\\?");
        String path = pieces[0];
        Pair<Router.RouteActions, Route.Result> findResult = router.find(path);
        if (findResult != null && findResult.second.match) {
          return findResult.second;
        }

        break;
      }
    }

    return null;
  }

  private Router findRouter() {
    Router router = null;
    for (int i = 0; i < conditionList.size(); i++) {
      Func0<Boolean> condition = conditionList.get(i);
      // The first true condition selects the router at the same index in routerList.
      if (condition.call()) {
        router = routerList.get(i);
        break;
      }
    }

    if (router == null) {
      router = emptyRouter;
    }
    return router;
  }

  public static class Builder {

    private List<String> prefixList = new ArrayList<>();
    private List<Func0<Boolean>> conditionList = new ArrayList<>();
    private List<Router> routerList = new ArrayList<>();

    public Builder prefix(String prefix) {
      prefixList.add(prefix);
      return this;
    }

    /**
     * Appending both together keeps condition and router indexes paired.
     */
    public Builder router(Func0<Boolean> condition, Router router) {
      conditionList.add(condition);
      routerList.add(router);
      return this;
    }

    public SchemaKit build() {
      return new SchemaKit(prefixList, conditionList, routerList);
    }
  }
}
