package com.rallerel.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * 工具扩展的上下文：向AIR提供设备信息与时间两个函数
 */
public class RalleRelUtilsContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<>();
        functions.put("RalleRelUtilsFunction", RalleRelUtilsFunction.getInstance());
        functions.put("RalleRelTimeUtilsFunction", RalleRelTimeUtilsFunction.getInstance());
        return functions;
    }

    @Override
    public void dispose() {

    }
}
