/*
 * Runs one payment attempt for a caller and reports the outcome through setResult. Static
 * launchers put the order token and payment options into Intent extras. onCreate reads them into
 * fields, most of them static and so shared by every instance, then either loads a payment page in
 * a WebView or asks a WeChat content provider to open a mini program. Links the page cannot handle
 * are passed to external wallet apps. When the activity resumes after such a hand-off it queries
 * the order and finishes with resultCode "success" or "NOTPAY"; confirming the back-key dialog
 * also gives "NOTPAY".
 */
package com.privatra.pay.activity;

import java.util.List;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.privatra.pay.MainApplication;
import com.privatra.pay.bean.OrderBena;
import com.privatra.pay.bean.RequestMsg;
import com.privatra.pay.service.OrderService;
import com.privatra.pay.thread.UINotifyListener;

public class UnifiedPay extends BasePayActivity{

	/**
	 * Created in initViews; it stays null when a sendTag launch finishes before the WebView is
	 * built.
	 */
	private WebViewEx wb;
	/**
	 * "0" makes the mini program path carry isBack=0; any other value, including null, gives
	 * isBack=1.
	 */
	private String isBack;
	private String path;
	private String type;
	private String smallPayType;
	private String pathVersion;
	private String userAgent;
	/**
	 * Set in onCreate so the first onResume after creation only clears it. Later resumes, such as
	 * a return from a wallet app or mini program, run the order query.
	 */
	private boolean tag = false;
	
	/**
	 * A new dialog is built on each resume that queries; the query callbacks dismiss it.
	 */
	ProgressDialog progressDialog ;

	public UnifiedPay(){
	}

	/**
	 * These are static, so they outlive any one instance, and each initViews overwrites them from
	 * the new Intent. An extra that is absent sets its field to null.
	 */
	private static String tokenId;
	private static String wxAppId;
	private static String miniProgramId;
	private static String miniProgramType;
	/**
	 * Filled from the "package_name" extra, not from a launcher parameter.
	 */
	private static String mini_pro_type;
	private static String send_tag;
	private static String outTradeNo;

	/**
	 * The int mini program type travels as a decimal string, for example 1 becomes "1". The
	 * request code is 1. A launch failure is printed, not thrown.
	 */
	public static void startActivitys(Activity context, String tokenId, String smallPayType, String wxAppId, String miniProgramId, int miniProgramType, String isBack, String pathVersion){
		Intent in = new Intent();
		in.putExtra("smallPayType", smallPayType);
		in.putExtra("tokenId", tokenId);
		in.putExtra("wxAppId", wxAppId);
		in.putExtra("miniProgramId", miniProgramId);
		in.putExtra("miniProgramType",miniProgramType+"");
		in.putExtra("isBack", isBack);
		in.putExtra("pathVersion", pathVersion);
		
		try {
			in.setClass(context, UnifiedPay.class);
			context.startActivityForResult(in, 1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Only send_tag is set, so initViews writes null into every static field it reads and then
	 * finishes before building the WebView. No setResult call is made on that path.
	 */
	public static void sendTag(Activity context){
		Intent in = new Intent();
		in.putExtra("send_tag", "wx_mini_type");
		in.setClass(context, UnifiedPay.class);
		context.startActivityForResult(in, 1);
	}
	/**
	 * With only these extras, payType is null, so none of the type-specific user agent or JD
	 * handling applies.
	 */
	public static void startActivity(Activity context, String url, String tokenId,String outTradeNo) {
		Intent in = new Intent();
		in.putExtra("url", url);
		in.putExtra("tokenId", tokenId);
		in.putExtra("outTradeNo", outTradeNo);
		in.setClass(context, UnifiedPay.class);
		context.startActivityForResult(in, 1);
	}
	/**
	 * payType and userAgent choose the user agent in initViews and the JD result detection in the
	 * URL callbacks.
	 */
	public static void startActivity(Activity context, String url, String tokenId,String outTradeNo,String payType,String userAgent) {
		Intent in = new Intent();
		in.putExtra("url", url);
		in.putExtra("tokenId", tokenId);
		in.putExtra("outTradeNo", outTradeNo);
		in.putExtra("payType", payType);
		in.putExtra("userAgent", userAgent);
		in.setClass(context, UnifiedPay.class);
		context.startActivityForResult(in, 1);
	}
	/**
	 * tokenId and outTradeNo are not sent, so initViews sets both static fields to null.
	 */
	public static void startActivity(Activity context, String url) {
		Intent in = new Intent();
		in.putExtra("url", url);
		in.setClass(context, UnifiedPay.class);
		context.startActivityForResult(in, 1);
	}
	@Override
	protected void onResume() {
		dismissMyLoading();
		if(tag){
			tag = false;
		}else{//从小程序返回传递
			// For a mini program payment the WebView is hidden, the token is copied to
			// MainApplication.TOKEN_ID, and smallPayType is passed as the trade type to the
			// three-argument query.
			if(smallPayType!=null&&smallPayType.equalsIgnoreCase(MainApplication.PAY_MINI_PROGRAM)){
				wb.setVisibility(View.GONE);
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("正在加载中，请稍等......");  
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);  
                progressDialog.show();
                MainApplication.TOKEN_ID = tokenId;
				queryOrder(tokenId,null,smallPayType);
				Log.i("UnifiedPay","onResume=="+tokenId);
			}else{
				// Every other launch runs the two-argument query with the static tokenId and
				// outTradeNo.
				progressDialog = new ProgressDialog(this);
		        progressDialog.setMessage("正在加载中，请稍等......");  
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setCancelable(true);  
		        progressDialog.show();
				queryOrder(tokenId,outTradeNo);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Sends the token and a null second argument to OrderService.queryOrder. Only a status of
	 * "201", compared without case, gives "success". A null result, any other status or an error
	 * gives "NOTPAY". Each outcome uses RESULT_OK and finishes, so the caller must read resultCode
	 * to tell paid from unpaid.
	 */
	private void queryOrder(String tokenId,String outTradeNo) {

		RequestMsg msg = new RequestMsg();
		msg.setTokenId(tokenId);
		msg.setOutTradeNo(outTradeNo);
		OrderService.getInstance().queryOrder(tokenId,null,new UINotifyListener<OrderBena>() {

			@Override
			public void onError(Object error) {
				super.onError(error);
				progressDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("resultCode","NOTPAY");
				setResult(Activity.RESULT_OK,intent);
				finish();
                try {
                    if (wb!=null){
                        String userAgentString = wb.getSettings().getUserAgentString();
                        wb.getSettings().setUserAgentString(userAgentString);
                    }
                }catch (Exception e){

                }
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public void onPostExecute() {
				super.onPostExecute();
			}

			@Override
			public void onSucceed(OrderBena result) {
                try {
                    progressDialog.dismiss();
                    if (wb!=null){
                        String userAgentString = wb.getSettings().getUserAgentString();
                        wb.getSettings().setUserAgentString(userAgentString);
                    }
                }catch (Exception e){

                }
				if (result != null) {
					// For example, a status of "201" or "201" in another case yields success,
					// while "200" or a null status yields NOTPAY.
					if(result.getStatus()!=null && result.getStatus().equalsIgnoreCase("201")){
						Intent intent = new Intent();
						intent.putExtra("resultCode", "success");
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
					else{
						Intent intent = new Intent();
						intent.putExtra("resultCode", "NOTPAY");
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("resultCode", "NOTPAY");
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
			}

		});
	}

	/**
	 * The mini program variant sends a RequestMsg with the token, outTradeNo (null from onResume)
	 * and trade type to SmallProgramQueryOrder. It tests getResCode instead of getStatus, with the
	 * same "201" rule and the same finish on every outcome.
	 */
	private void queryOrder(String tokenId,String outTradeNo,String tradeType) {

		RequestMsg msg = new RequestMsg();
		msg.setTokenId(tokenId);
		msg.setOutTradeNo(outTradeNo);
		msg.setTradeType(tradeType);
		OrderService.getInstance().SmallProgramQueryOrder(msg, new UINotifyListener<OrderBena> () {

			@Override
			public void onError(Object error) {
				super.onError(error);
				progressDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("resultCode","NOTPAY");
				setResult(Activity.RESULT_OK,intent);
				finish();
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public void onPostExecute() {
				super.onPostExecute();
			}

			@Override
			public void onSucceed(OrderBena result) {
				progressDialog.dismiss();
				if (result != null) {
					if(result.getResCode()!=null && result.getResCode().equalsIgnoreCase("201")){
						Intent intent = new Intent();
						intent.putExtra("resultCode", "success");
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
					else{
						Intent intent = new Intent();
						intent.putExtra("resultCode", "NOTPAY");
						setResult(Activity.RESULT_OK,intent);
						finish();
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("resultCode", "NOTPAY");
					setResult(Activity.RESULT_OK,intent);
					finish();
				}
			}
		});
	}
    @Override
    protected void onDestroy() {
        dismissMyLoading();
        super.onDestroy();
    }

    @Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = true;
		initViews();
	}
	/**
	 * Public and static; holds the last mini program type mapped in initViews.
	 */
	public static int miniprogramTypes = 0;

	/**
	 * Default result page, replaced in the mini program branch once pathVersion is checked.
	 */
	private String path_result = "pages/payment/result";

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
	private void initViews() {
		tokenId = getIntent().getStringExtra("tokenId");
		outTradeNo = getIntent().getStringExtra("outTradeNo");
		smallPayType = getIntent().getStringExtra("smallPayType");
		wxAppId = getIntent().getStringExtra("wxAppId");
		miniProgramId = getIntent().getStringExtra("miniProgramId");
		miniProgramType = getIntent().getStringExtra("miniProgramType");
		mini_pro_type = getIntent().getStringExtra("package_name");
		send_tag = getIntent().getStringExtra("send_tag");
		pathVersion = getIntent().getStringExtra("pathVersion");
		isBack = getIntent().getStringExtra("isBack");
		if(send_tag!=null&&send_tag.equalsIgnoreCase("wx_mini_type")){
			UnifiedPay.this.finish();
			return;
		}
		wb = new WebViewEx(this);
		wb.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = wb.getSettings();
		// Display zoom controls are turned off only on API level 17.
		if (Build.VERSION.SDK_INT == 17) {
			settings.setDisplayZoomControls(false);
		}
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		wb.getSettings().setAllowFileAccessFromFileURLs(false);
		wb.getSettings().setAllowUniversalAccessFromFileURLs(false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int density = dm.densityDpi;
		// Only densities of 120, 160 and 240 dpi map to CLOSE, MEDIUM and FAR; any other density
		// keeps the WebView's default zoom.
		if (density == 120) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (density == 160) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (density == 240) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true); // 页面缩放适应显示屏幕

		settings.setDefaultTextEncodingName("utf-8");

		// 1024 * 1024 * 8 is 8,388,608 bytes.
		wb.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();

		wb.getSettings().setAppCachePath(appCachePath);
		wb.getSettings().setAllowFileAccess(true);
		wb.getSettings().setAppCacheEnabled(false);

		wb.setWebChromeClient(new myWebChromeClien());
		wb.setWebViewClient(new MyWebViewClient());
		// LOAD_NO_CACHE makes each load fetch from the network instead of from cache.
		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("payType");
		userAgent = getIntent().getStringExtra("userAgent");
		// The user agent changes only for PAY_NEW_ZFB_WAP. A null or empty userAgent extra selects
		// the fixed default string below, and any other value is used as given.
		if(type!=null&&!"".equals(type)){
			if(type.equals(MainApplication.PAY_NEW_ZFB_WAP)){
				if (userAgent==null||"".equals(userAgent)){
					//如果是新支付宝并且未传递userAgent则使用默认
					wb.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.1.1; zh-CN; MI 2A Build/JRO03L) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/40.0.2214.89 UCBrowser/11.4.1.939 Mobile Safari/537.36");
				}else {
					wb.getSettings().setUserAgentString(userAgent);
				}
			}
		}
		if(smallPayType!=null&&smallPayType.equalsIgnoreCase(MainApplication.PAY_MINI_PROGRAM)){
			// For example, "2" maps to 2, while "7" or any other value falls back to 0.
			if(miniProgramType.equals("0")){
				miniprogramTypes = 0;
			}else if(miniProgramType.equals("1")){
				miniprogramTypes = 1;
			}else if(miniProgramType.equals("2")){
				miniprogramTypes = 2;
			}else{
				miniprogramTypes = 0;
			}
			String uri;
			String userName = wxAppId;
			String appMiniId = miniProgramId;
			// pathVersion "1" or null selects pages/spment/result; any other value selects
			// pages/payment/result.
			if(pathVersion!=null){
				if(pathVersion.equalsIgnoreCase("1")){
					path_result = "pages/spment/result";
				}else{
					path_result = "pages/payment/result";
				}
			}else{
				path_result = "pages/spment/result";
			}
			// For example, tokenId "T1", pathVersion "1" and isBack "0" give
			// "pages/spment/result?tokenid=T1&isBack=0".
			if(isBack!=null){//0无需返回到商户小程序1行返回
				if(isBack.equalsIgnoreCase("0")){
					path = path_result + "?tokenid="+tokenId+"&isBack=0";
				}else{
					path = path_result + "?tokenid="+tokenId+"&isBack=1";
				}
			}else{
				path = path_result + "?tokenid="+tokenId+"&isBack=1";
			}
			uri = "content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram";
			// The app id, mini program id, path and type go in as selection arguments. The
			// returned cursor's rows are not read, and the cursor is closed straight away when one
			// comes back.
			Cursor c = UnifiedPay.this.getContentResolver().query(Uri.parse(uri),
					null, null,
					new String[] { userName,appMiniId,path,miniprogramTypes+""},
					null);
			if (c != null) {
				c.close();
			}
			Intent intent = new Intent();
			intent.setClassName(this, "com.tencent.mm.plugin.base.stub.WXEntryActivity");
			Bundle bd = new Bundle();
			bd.putString("_launch_wxminiprogram_username", appMiniId);
			bd.putString("_launch_wxminiprogram_path", path);
			bd.putInt("_launch_wxminiprogram_type", miniprogramTypes);
		}else{
			// Every launch that is not a mini program loads the given url in the WebView.
			wb.loadUrl(url);
		}

		// The WebView becomes the content view only for PAY_JD_WAP; other types load pages without
		// setting it as content.
		if(type!=null&&!"".equals(type)&&(type.equals(MainApplication.PAY_JD_WAP))){
			setContentView(wb);
		}
	}

	/**
	 * Set from the "url" extra in initViews.
	 */
	String url;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirm();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming returns RESULT_OK with resultCode NOTPAY and finishes. Cancelling only closes the
	 * dialog and leaves the page open.
	 */
	public void showConfirm(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("交易未完成,确定结束交易?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("resultCode","NOTPAY");
				UnifiedPay.this.setResult(Activity.RESULT_OK,intent);
				UnifiedPay.this.finish();
			}
		});
		dialog.setNegativeButton("取消",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Writes the given HTML string to the debug log under the tag "HTML".
	 */
	final class InJavaScriptLocalObj {
		public void showSource(String html) {
			Log.d("HTML", html);
		}
	}

	@SuppressLint("NewApi")
    final class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load, so the page does not display.
            handler.cancel(); // 拒绝无效的ssl证书
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				showNewLoading(true, "加载中...",UnifiedPay.this);
				Log.i("tag", "onPageStarted url-->" + url);
				Uri uri = Uri.parse(url);
				if (url.startsWith("alipays://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (uri.getScheme().equals("mqqapi")
						&& uri.getHost().equals("forward")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return;
				}
				// For JD, a page URL that starts with the userAgent extra is taken as the result
				// page and triggers the order query, which finishes the activity.
				if(type!=null&&type.equals(MainApplication.PAY_JD_WAP)){
					if(url.startsWith(userAgent)){
						queryOrder(tokenId,outTradeNo);
					}
				}
			} catch (Exception e) {
				Log.e("tag", "onPageStarted " + e);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Log.i("tag", "shouldOverrideUrlLoading url-->" + url);
				showNewLoading(true, "加载中...",UnifiedPay.this);
				Uri uri = Uri.parse(url);
				if(type!=null&&type.equals(MainApplication.PAY_JD_WAP)){
					if(url.startsWith(userAgent)){
						queryOrder(tokenId,outTradeNo);
					}
				}
				if (uri.getScheme().equals("mqqapi")
						&& uri.getHost().equals("forward")) {
					// 如果是QQwallet//forward 开头的Scheme跳转无法处理
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}else if (url.startsWith("weixin://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
				if (uri.getHost().equals("mclient.alipay.com")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}else if (url.startsWith("alipays://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			} catch (Exception e) {
				Log.e("tag", "shouldOverrideUrlLoading " + e);
				Toast.makeText(UnifiedPay.this, e+"", Toast.LENGTH_LONG).show();
				view.loadUrl(url);
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try{
				// Hides the loading indicator that onPageStarted and shouldOverrideUrlLoading
				// showed.
				dismissMyLoading();
				Log.i("tag", "onPageFinished url-->" + url);
			}catch(Exception e){
				
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			try{
				Log.i("tag", "onReceivedError errorCode-->" + errorCode + ",description--"
						+ description);
			}catch(Exception e){
				
			}
		}
	}

	/**
	 * Passes progress updates to the default handling without changing them.
	 */
	class myWebChromeClien extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}
	}
	/**
	 * Returns the simple class name of the top activity in the most recent task. For example,
	 * "com.privatra.pay.activity.UnifiedPay" gives "UnifiedPay". A name with no dot is returned
	 * whole, since lastIndexOf gives -1 and the substring starts at 0.
	 */
	public static String getRunningActivityName(Context mcontext){
		ActivityManager am=(ActivityManager)mcontext.getSystemService(Context.ACTIVITY_SERVICE);  
		  List<RunningTaskInfo> rti=am.getRunningTasks(1);  
		  String runningActivity = rti.get(0).topActivity.getClassName(); 
		  runningActivity=runningActivity.substring(runningActivity.lastIndexOf(".")+1);  
		  return runningActivity;
	}
}
