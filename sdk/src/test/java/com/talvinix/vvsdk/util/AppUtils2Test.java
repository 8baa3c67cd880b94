package com.talvinix.vvsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.talvinix.vvsdk.api.ActivityTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtils2Test {

    private Application app;
    private PackageInfo packageInfo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityTracker.init(app);
        packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /**
     * 初始化读取的meta-data: 清单里的纯数字值在Bundle中是Integer
     */
    @Test
    public void readsNumericMetaDataAsString() {
        Bundle metaData = new Bundle();
        metaData.putInt("SQ_APP_ID", 1001);
        metaData.putInt("SQ_PLATFORM_FLAG", 0);
        metaData.putString("SQ_APP_KEY", "a1b2c3");
        packageInfo.applicationInfo.metaData = metaData;

        assertEquals("1001", AppUtils2.getMetaDataOrDefault(app, "SQ_APP_ID", "gameParamsAppId"));
        assertEquals("0", AppUtils2.getMetaData(app, "SQ_PLATFORM_FLAG"));
        assertEquals("a1b2c3", AppUtils2.getMetaDataOrDefault(app, "SQ_APP_KEY", null));
        assertEquals("gameParamsAppKey", AppUtils2.getMetaDataOrDefault(app, "VV_APPSIGN_KEY", "gameParamsAppKey"));
        assertNull(AppUtils2.getMetaData(app, "SQ_ENVIRONMENT"));
    }
}
