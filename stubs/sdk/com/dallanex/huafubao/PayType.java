/*
 * Stand-in for the Huafubao (话付宝) payment SDK's pay type; the vendor's SDK jar is not available.
 */
package com.dallanex.huafubao;

public enum PayType {
	HFB
}
