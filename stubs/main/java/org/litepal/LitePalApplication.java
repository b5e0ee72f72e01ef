/*
 * Stand-in for LitePal 1.x (org.litepal.LitePalApplication), which no registry here serves.
 * Holds the Context from which the replacement reads assets/litepal.xml and opens the database.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context sContext;

    /**
     * Called once from Application.onCreate, before any model is saved or queried.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication.initialize(Context) was not called");
        }
        return sContext;
    }
}
