/*
 * Records which SDK entry points a host game calls and writes a pass/fail report for them, but
 * only when the package com.talvinix.vvsdk.cpcheck is installed on the device. One eagerly built
 * singleton holds a sorted map of check items that all start as "NO". init clears old files and,
 * when enabled, recreates an info log and a result file. Each hook appends a timestamped line to
 * the log and marks its item "OK" or a failure text. writeReport turns the map and some app
 * details into HTML-styled text in the result file. Every method is synchronized on the singleton.
 */
package com.talvinix.vvsdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DateUtils;
import com.talvinix.vvsdk.util.FileUtils;
import com.talvinix.vvsdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class CpCheck
{
    private static CpCheck instance = new CpCheck();
    /**
     * Seeds all ten items as "NO", meaning not yet called; the TreeMap sorts them by key string,
     * so the report lists them in that order and not in this insertion order.
     */
    private CpCheck()
    {
        this.checkItems.put("初始化(必接)", "NO");
        this.checkItems.put("登录(必接)", "NO");
        this.checkItems.put("支付(必接)", "NO");
        this.checkItems.put("提交角色数据(必接)[进入游戏]","NO");
        this.checkItems.put("提交角色数据(必接)[等级提升]","NO");
        this.checkItems.put("提交角色数据(必接)[退出游戏]","NO");
        this.checkItems.put("退出(必接)", "NO");
        this.checkItems.put("接收权限申请结果(必接)", "NO");
        this.checkItems.put("注销(选接)", "NO");
        this.checkItems.put("显示用户中心(选接)", "NO");
    }
    public static CpCheck getInstance()
    {
        return instance;
    }

    private boolean enabled = false;
    /**
     * Both paths come from AppUtils2.getVvDir() once, when the singleton is built at class load.
     */
    private File infoFile = new File(AppUtils2.getVvDir(),"cpCheckInfo.txt");
    private File resultFile = new File(AppUtils2.getVvDir(),"cpCheckResult.txt");
    /**
     * Deletes both files from any earlier run even when checking is off. Only when the checker
     * package is installed does it recreate them and log the call. It must run before any hook,
     * because each hook returns early unless enabled is set and the info file exists.
     */
    public synchronized void init()
    {
        this.enabled = AppUtils2.isPackageInstalled("com.talvinix.vvsdk.cpcheck");
        if(this.infoFile.exists())
        {
            this.infoFile.delete();
        }
        if(this.resultFile.exists())
        {
            this.resultFile.delete();
        }
        if (!enabled) return;

        try
        {
            // If creating a file throws, the catch only prints it; a missing info file then makes
            // every hook a no-op, and a missing result file stops writeReport.
            infoFile.createNewFile();
            resultFile.createNewFile();

            FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了init()"), true);

            // On failure this message replaces "NO"; writeReport colours only "NO" values red, so
            // this text shows uncoloured.
            if(!TextUtils.isEmpty(CommonParams.getAppId()) && !TextUtils.isEmpty(CommonParams.getSecretKey()))
            {
                this.checkItems.put("初始化(必接)", "OK");
            }else{
                this.checkItems.put("初始化(必接)", "审核不通过:appId和appSign(即appKey)参数不能为空,请检查!");
            }
        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    private Map<String,String> checkItems = new TreeMap<>();
    public synchronized void login()
    {
        if (!enabled) return;
        if (!this.infoFile.exists()) return;;
        FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了login()"), true);
        this.checkItems.put("登录(必接)", "OK");
    }
    /**
     * The caller decides validity, and the last call wins: an invalid payment followed by a valid
     * one ends as "OK".
     */
    public synchronized void onPay(boolean isParamsValid)
    {
        if (!enabled) return;
        if (!this.infoFile.exists()) return;;
        FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了pay()"), true);
        if(isParamsValid)
        {
            this.checkItems.put("支付(必接)", "OK");
        }else{
            this.checkItems.put("支付(必接)", "支付参数检查不通过");
        }
    }
    /**
     * Only data types 2, 3 and 4 mark an item; any other type is just logged. data must be
     * non-null once checking is active.
     */
    public synchronized void onSubmitRoleData(UserExtraData data)
    {
        if (!enabled) return;
        if (!this.infoFile.exists()) return;
        if(data.getDataType() == 2)
        {
            this.checkItems.put("提交角色数据(必接)[进入游戏]","OK");
            FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了submitRoleData():TYPE_ENTER_GAME"), true);
        }else if(data.getDataType() == 3)
        {
            this.checkItems.put("提交角色数据(必接)[等级提升]","OK");
            FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了submitRoleData():TYPE_LEVEL_UP"), true);
        }
        else if(data.getDataType() == 4)
        {
            this.checkItems.put("提交角色数据(必接)[退出游戏]","OK");
            FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了submitRoleData():TYPE_EXIT_GAME"), true);
        }else{
            FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了submitRoleData() dataType:"+data.getDataType()), true);
        }
    }
    public synchronized void logout()
    {
        if (!enabled) return;
        if (!this.infoFile.exists()) return;;
        FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了logout()"), true);
        this.checkItems.put("注销(选接)", "OK");
    }
    public synchronized void exit()
    {
        if (!enabled) return;
        if (!this.infoFile.exists()) return;;
        FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了exit()"), true);
        this.checkItems.put("退出(必接)", "OK");
    }
    public synchronized void onRequestPermissionResult()
    {
        if (!enabled) return;
        if (!this.infoFile.exists()) return;;
        FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了onRequestPermissionResult()"), true);
        this.checkItems.put("接收权限申请结果(必接)", "OK");

    }
    public synchronized void onShowUserCenter()
    {
        if (!enabled) return;
        if (!this.infoFile.exists()) return;;
        FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了showUserCenter()"), true);
        this.checkItems.put("显示用户中心(选接)", "OK");

    }
    /**
     * Returns msg, a space, the current time from DateUtils and a newline, forming one log line.
     */
    private synchronized String tagWithDeviceInfo(String msg)
    {
        String result = "";
        result = msg + " "+ DateUtils.getCurrentTime() + "\n";
        return result;
    }


    /**
     * Rebuilds the whole text on each call and overwrites the file, so the report shows the item
     * map as of the last call.
     */
    public  synchronized void writeReport()
    {
        if (!enabled) return;
        if (!this.resultFile.exists()) return;
        try
        {
            StringBuffer sb = new StringBuffer();

            String libResult = "support-v4库:";
            // Probes for ActivityCompat.requestPermissions(Activity, String[], int) through
            // reflection; a missing class and a missing method add different red messages.
            try
            {
                Class<?> aActivityCompatClz = Class.forName("android.support.v4.app.ActivityCompat");
                aActivityCompatClz.getMethod("requestPermissions", Activity.class, String[].class, int.class);
                Logger.info("找到了android.support.v4.app.ActivityCompat.requestPermissions方法");
                libResult += "OK";
            }catch (ClassNotFoundException e)
            {
                e.printStackTrace();
                Logger.error("没找到ActivityCompat --> v4包不存在或版本过低");
                libResult += "<font color=\"red\"> 没找到ActivityCompat,v4库不存在或版本过低</font>";
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
                Logger.error("没找到ActivityCompat的requestPermissions方法 --> v4包版本过低");
                libResult += "<font color=\"red\"> 没找到ActivityCompat的requestPermissions方法 --> v4库版本过低</font>";
            }

            // The game info block, which carries libResult, is added only when an Application is
            // tracked; otherwise the library result is left out.
            if (ActivityTracker.getApplication() != null)
            {
                String game_info = "游戏信息: " + AppUtils2.getAppName()
                    + "<br/>" + " versionName:" + AppUtils2.getVersionName()
                    + "<br/>" + " versionCode:" + AppUtils2.getVersionCode()+"<br/>" + " targetSdkVersion(必须大于等于14,尽可能小于等于22):" + AppUtils2.getTargetSdkVersion()+"<br/>" + libResult+"<br/>" ;
                sb.append(game_info);
            }
            for(Map.Entry<String,String> entry:this.checkItems.entrySet())
            {
                // Items still at "NO" are wrapped in red font tags, and the permission-result item
                // shows a hint text in place of "NO"; other items print as plain label--->value
                // lines.
                if("NO".equals(entry.getValue()))
                {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if(key.equals("接收权限申请结果(必接)"))
                    {
                        value="没有检测到调用,麻烦在安卓6.0+机器运行(先在设置中关闭掉存储权限)";
                    }
                    sb.append("<font color=\"red\"> " + key + "--->" + value+"</font>"+"<br/>");
                }else{
                    sb.append(entry.getKey() + "--->" + entry.getValue()+"<br/>" );
                }
            }
            FileUtils.writeFileOverwrite(resultFile.getAbsolutePath(),sb.toString());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
