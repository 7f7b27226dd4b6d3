/*
 * Ordered route table: Builder appends routes in call order, and find returns the first
 * RouteActions whose pattern matches the whole path, paired with its Result, or null.
 */
package com.ss.android.bling.schema.internal;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class Router {

  private final List<RouteItem> root;

  Router(List<RouteItem> root) {
    this.root = root;
  }

  public void clear() {
    root.clear();
  }

  public Pair<RouteActions, Route.Result> find(String url) {
    Pair<RouteActions, Route.Result> result = null;
    for (RouteItem routeItem : root) {
      // Plain RouteItem entries are skipped; only RouteActions carry actions to run.
      if (routeItem instanceof RouteActions) {
        Route.Result match = routeItem.route.match(url);
        if (match != null && match.match) {
          result = new Pair<>((RouteActions) routeItem, match);
          break;
        }
      }
    }
    return result;
  }

  public static class RouteItem {
    public Route route;
  }

  public static class RouteActions extends RouteItem {
    public Action[] actions;
  }

  public static class Builder {

    private List<RouteItem> routeList = new ArrayList<>();

    public Builder route(int id, String pattern, Action... actions) {
      RouteActions routeActions = new RouteActions();
      routeActions.route = new Route(id, pattern);
      routeActions.actions = actions;
      routeList.add(routeActions);
      return this;
    }

    public Builder route(String pattern, Action... actions) {
      // Routes added without an id get PATTERN_IGNORE.
      return route(SchemaKit.PATTERN_IGNORE, pattern, actions);
    }

    /**
     * A false condition leaves the builder unchanged, letting feature-gated routes chain fluently.
     */
    public Builder routeIf(boolean condition, String pattern, Action... actions) {
      if (condition) {
        return route(pattern, actions);
      } else {
        return this;
      }
    }

    public Router build() {
      // The router shares the builder's list, so routes added later through this builder also
      // reach it.
      return new Router(routeList);
    }
  }
}
