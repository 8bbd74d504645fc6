/*
 * Clears the static CustomApplication fields that hold parameters and the notification engine,
 * then sets the parameters and analytics classes through the app's chained setters.
 */
package com.tellerel.base.infrastructure;

import com.tellerel.base.parameters.ApplicationParameters;
import com.tellerel.base.util.BaseAnalytics;

/** Sets up CustomApplication's class-wide settings as an app does, and clears what a previous test left. */
public class AppState {
    public static CustomApplication set(CustomApplication app, Class<? extends ApplicationParameters> parameters,
            Class<? extends BaseAnalytics> analytics) {
        // Cleared before the setters run, so nothing an earlier test stored in these shared fields
        // reaches the next one.
        CustomApplication.mApplicationParameters = null;
        CustomApplication.mNotificationEngine = null;
        CustomApplication.mNotificationEngineClass = null;
        return app.setApplicationParametersClass(parameters).setAnalyticsClass(analytics);
    }
}
