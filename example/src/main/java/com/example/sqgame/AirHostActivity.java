package com.example.sqgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * AIR 宿主（在 AIR 应用里是 AIR 运行时的 Activity）：只做宿主做的事——把自己交给 AndroidActivityWrapper、转交 Activity 结果，
 * 按扩展描述里的 initializer 类名加载原生扩展并创建上下文，按函数名以 AS 式参数调用，打印返回值和扩展派发的状态事件。
 */
public class AirHostActivity extends Activity {

    /** 收到的状态事件：{code, level} */
    public final List<String[]> statusEvents = Collections.synchronizedList(new ArrayList<String[]>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidActivityWrapper.CreateAndroidActivityWrapper(this);
    }

    /** ExtensionContext.createExtensionContext：加载扩展（initializer 类）、initialize、createContext，收它的状态事件 */
    public FREContext createExtensionContext(String initializer, String contextType) throws Exception {
        FREExtension extension = (FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance();
        extension.initialize();
        FREContext context = extension.createContext(contextType);
        context.setStatusEventListener(new FREContext.StatusEventListener() {
            @Override
            public void onStatusEvent(FREContext ctx, String code, String level) {
                statusEvents.add(new String[] {code, level});
                System.out.println("[air] StatusEvent code=" + code + " level=" + level);
            }
        });
        System.out.println("[air] " + initializer + ".createContext -> " + context.getClass().getName()
                + "，函数 " + context.getFunctions().keySet());
        return context;
    }

    /** ExtensionContext.call(函数名, 参数...)：参数为 String */
    public FREObject call(FREContext context, String function, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = FREObject.newObject(args[i]);
        }
        FREObject result = context.getFunctions().get(function).call(context, objects);
        System.out.println("[air] " + function + Arrays.toString(args) + " -> " + result);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
    }
}
