/*
 * Groups two static nested response classes, one carrying a URL and one an order id; each can be
 * created without a DownloadInfo instance.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

public class DownloadInfo {
	public static class GetDownloadUrlResponse extends BaseResult {

		private String mUrl;

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

	}
	public static class GetOrderIdResponse extends BaseResult {

		private String mOrderId;

		public String getOrderId() {
			return mOrderId;
		}

		public void setOrderId(String orderId) {
			this.mOrderId = orderId;
		}

	}
}
