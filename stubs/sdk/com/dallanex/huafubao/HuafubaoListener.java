/*
 * Stand-in for the Huafubao (话付宝) payment SDK's listener interface; the vendor's SDK jar is not available.
 */
package com.dallanex.huafubao;

public interface HuafubaoListener {
	/**
	 * 支付前检查出错
	 * 
	 * @return true 由应用自己处理, false 由SDK处理
	 */
	boolean onError(int code, String msg);
}
