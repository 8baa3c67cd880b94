/*
 * Carries a business-webview exchange through Bundles: the request writes a query map and query
 * type under fixed keys and reads them back, and the response reads a result string plus the same
 * query-type key. Both report type 25, and each Bundle method runs the base version first so the
 * shared fields travel with these ones.
 */
package com.tencent.wxapi.model;

import android.os.Bundle;

import com.tencent.sdk.wxapi.base.BaseRequest;
import com.tencent.sdk.wxapi.base.BaseResponse;

import java.util.HashMap;

public class OpenBusinessWebview {
	public static class OpenBusinessWebviewReq extends BaseRequest {

		public HashMap<String, String> queryInfo;
		public int queryType;

		@Override
		public int getType() {
			return 25;
		}

		@Override
		public boolean isValid() {
			// Accepts every request, even one whose queryInfo is null.
			return true;
		}

		@Override
		public void fromBundle(Bundle paramBundle) {
			super.fromBundle(paramBundle);
			// The cast is unchecked; an absent key yields a null queryInfo.
			this.queryInfo = (HashMap<String, String>) paramBundle
					.getSerializable("_wxapi_open_business_webview_query_info");
			this.queryType = paramBundle.getInt(
					"_wxapi_open_business_webview_query_type", 0);
		}

		@Override
		public void toBundle(Bundle paramBundle) {
			super.toBundle(paramBundle);
			paramBundle.putSerializable(
					"_wxapi_open_business_webview_query_info", this.queryInfo);
			paramBundle.putInt("_wxapi_open_business_webview_query_type",
					this.queryType);
		}

	}

	public static class OpenBusinessWebviewResp extends BaseResponse {

		public String result;
		public int queryType;

		public OpenBusinessWebviewResp() {
		}

		public OpenBusinessWebviewResp(Bundle paramBundle) {
			fromBundle(paramBundle);
		}

		@Override
		public int getType() {
			return 25;
		}

		@Override
		public void fromBundle(Bundle paramBundle) {
			super.fromBundle(paramBundle);
			this.result = paramBundle
					.getString("_wxapi_open_business_webview_result");
			// Falls back to 0 when the sender wrote no query type.
			this.queryType = paramBundle.getInt(
					"_wxapi_open_business_webview_query_type", 0);
		}

	}

}
