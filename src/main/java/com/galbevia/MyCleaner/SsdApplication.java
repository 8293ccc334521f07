/*
 * Application entry point that sets up a third-party framework once per process and then hooks
 * that library's callback objects into the app lifecycle. The static block hands a JSON
 * configuration and a list of integration classes to Framework.init when the class is first
 * initialized, which happens before attachBaseContext and onCreate run. attachBaseContext enables
 * MultiDex, and onCreate registers activity and component callbacks after the parent App has done
 * its own setup.
 */
package com.galbevia.MyCleaner;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.obrinex.amplitude.AmplitudeAdapter;
import com.obrinex.appgalleryupdatehandler.AppGalleryUpdateManager;
import com.obrinex.bemetrics.BeMetrics;
import com.obrinex.framework.Framework;
import com.obrinex.gdpr.GDPRManager;
import com.obrinex.rxbase.ActivityCallback;
import com.obrinex.rxbase.ComponentCallback;
import com.obrinex.rxbase.Wrapper;

public class SsdApplication extends App {

    /**
     * Inline JSON configuration: orientation, build name and platform, company and inner ids, main
     * and reserve privacy and analytics endpoints, and per-module version strings.
     */
    static String appJson = "{\"orientation\":\"portrait\",\"inner_id\":\"android.577803.appgallery\",\"build_name\":\"2.2.1\",\"platform\":\"android\",\"gdpr_support\":\"default\",\"auth_gdpr\":false,\"company_id\":29,\"public_api_key\":\"YOUR_PUBLIC_API_KEY\",\"main_privacy_domain\":\"https://privacy2.sample-vendor.example/api/v3/privacy/\",\"reserve_privacy_domain\":\"https://privacy3.sample-vendor.example/api/v3/privacy/\",\"build_tech_version\":60,\"main_analytics_domain\":\"https://bh2.sample-vendor.example/receiver/api/v2/events\",\"reserve_analytics_domain\":\"https://bh3.sample-vendor.example/receiver/api/v2/events\",\"versions\":{\"rxbase\":\"2.6.1\",\"sadmanager\":\"5.4.7\",\"acsconfig\":\"1.2.7\",\"adfactory\":\"2.4.2\",\"crosspromovideo\":\"2.1.6\",\"crosspromofs\":\"3.3.0\",\"crosspromonative\":\"2.3.0\",\"crosspromohtml\":\"1.0.0\",\"standardbannerbase\":\"2.2.6\",\"crosspromobanner\":\"2.1.5\",\"launchscreen\":\"6.0.5\",\"internalfs\":\"1.2.1\",\"analytic-base\":\"3.4.2\",\"amplitude\":\"1.2.2\",\"bemetrics-nogoogleproduct\":\"3.5.0\",\"framework-full\":\"5.7.5\",\"appgalleryupdatehandler\":\"0.0.3\",\"gdpr\":\"3.2.1\",\"sadpurchase-appgallery\":\"3.3.1\"},\"AmplitudeID\":\"YOUR_AMPLITUDE_ID\",\"InnerID\":\"android.577803.appgallery\",\"project_type\":\"native\"}";
    /**
     * Integration classes, each a Wrapper subclass, given to Framework.init together with the JSON
     * above.
     */
    static Class<? extends Wrapper>[] integrationClass = new Class[]{AmplitudeAdapter.class, BeMetrics.class, AppGalleryUpdateManager.class, GDPRManager.class};

    static {
        // Runs once, when the class is initialized, so the framework is configured before any
        // lifecycle method of this instance.
        Framework.init(appJson, integrationClass);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityCallback());
        registerComponentCallbacks(new ComponentCallback());
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Done here because attachBaseContext precedes onCreate, so secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(this);
    }
}
