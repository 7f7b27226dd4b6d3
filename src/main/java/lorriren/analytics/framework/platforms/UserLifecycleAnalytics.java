/*
 * Callbacks for a platform tracking user property updates and user login or logout.
 */
package lorriren.analytics.framework.platforms;

import lorriren.analytics.framework.entities.UserProperty;

public interface UserLifecycleAnalytics {

    void onUserPropertyUpdate(UserProperty userProperty);

    void onUserLogin(String userId);

    void onUserLogout();
}
