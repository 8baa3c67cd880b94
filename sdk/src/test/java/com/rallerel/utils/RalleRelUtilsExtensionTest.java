package com.rallerel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AIR 设备信息扩展（C）：宿主加载 RalleRelUtilsExtension、创建上下文，按名字调用它的两个函数，
 * 得到设备算出的值；get_gpuinfo 另派发 GPUINFO 状态事件。
 */
@RunWith(RobolectricTestRunner.class)
public class RalleRelUtilsExtensionTest {

    @Test
    public void functionsAnswerFromTheDevice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidActivityWrapper.CreateAndroidActivityWrapper(activity);
        FREContext context = new RalleRelUtilsExtension().createContext(null);
        final List<String> events = new ArrayList<>();
        context.setStatusEventListener(new FREContext.StatusEventListener() {
            @Override
            public void onStatusEvent(FREContext ctx, String code, String level) {
                events.add(code + " " + level);
            }
        });
        Map<String, FREFunction> functions = context.getFunctions();
        FREFunction utils = functions.get("RalleRelUtilsFunction");

        assertEquals(Build.MODEL, utils.call(context, args("get_model")).getAsString());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, utils.call(context, args("get_metris")).getAsString());
        assertEquals("mobile", utils.call(context, args("get_network_type")).getAsString());
        assertEquals(0, utils.call(context, args("get_bang_height")).getAsInt());

        String gpu = utils.call(context, args("get_gpuinfo")).getAsString();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("GPUINFO "));
        JSONObject info = new JSONObject(events.get(0).substring("GPUINFO ".length()));
        assertEquals("1", info.getString("code"));
        assertEquals(gpu, info.getString("render"));

        long before = System.currentTimeMillis();
        String time = functions.get("RalleRelTimeUtilsFunction").call(context,
                args("{\"action\":\"get_system_time\",\"params\":{\"type\":\"ms\"}}")).getAsString();
        assertTrue(time, Long.parseLong(time) >= before && Long.parseLong(time) <= System.currentTimeMillis());
    }

    private static FREObject[] args(String value) {
        return new FREObject[] {FREObject.newObject(value)};
    }
}
