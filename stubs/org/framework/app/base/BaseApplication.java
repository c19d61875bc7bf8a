// Stands in for the app's in-house framework library (application base class); the library itself is not available.
package org.framework.app.base;

import android.app.Application;

/**
 * Application base of the app; onCreate and onTerminate are Application's own.
 */
public class BaseApplication extends Application {
}
