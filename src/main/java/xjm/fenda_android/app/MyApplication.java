/*
 * Initializes the utility library's AppConfig with the application context at startup, then sets
 * its debugLog and rootFile fields.
 */
package xjm.fenda_android.app;

import android.app.Application;

import com.zensatix.utilslibrary.config.AppConfig;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        AppConfig.init(getApplicationContext());
        AppConfig.debugLog = "0";
        AppConfig.rootFile = "PA938";

    }


}
