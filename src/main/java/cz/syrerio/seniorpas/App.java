/*
 * Binds the shared application base to this app: MainActivity is the default entry activity, and
 * the version name and application id come from BuildConfig.
 */
package cz.syrerio.seniorpas;

import cz.syrerio.app.SyrerioApp;

public class App extends SyrerioApp {

    @Override
    public Class<?> getDefaultActivityClass() {
        return MainActivity.class;
    }

    @Override
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public String getApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }
}
