/*
 * Defines a card-choice result that reads its card list string from a Bundle under a fixed key;
 * the Bundle constructor fills it through fromBundle, while the no-argument constructor leaves
 * cardItemList null.
 */
package com.tencent.wxapi.model;

import android.os.Bundle;

import com.tencent.sdk.wxapi.base.BaseResponse;
import com.tencent.sdk.wxapi.util.LogUtil;

public class CardModel {
	public static class ChooseCardRequest extends BaseResponse {

		public String cardItemList;

		public ChooseCardRequest() {
		}

		public ChooseCardRequest(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return 16;
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			String str = bundle
					.getString("_wxapi_choose_card_from_wx_card_list");
			// A missing or empty string only logs, so cardItemList keeps its earlier value rather
			// than becoming empty.
			if (str != null && str.length() > 0) {
				cardItemList = str;
			} else {
				LogUtil.log("MicroMsg.ChooseCardFromWXCardPackage",
						"cardItemList is empty!");
			}
		}
	}
}
