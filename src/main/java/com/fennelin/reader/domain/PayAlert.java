/*
 * Value object for an SMS top-up prompt. All eight values come through the constructor, and only
 * title can be changed afterwards. It is Serializable so it can be handed between components as a
 * whole.
 */
package com.fennelin.reader.domain;

import java.io.Serializable;

/** 短信充值提示信息:发送指令commend到destinationAddress完成充值 */
public class PayAlert implements Serializable {
	private static final long serialVersionUID = 1L;

	private String commend;
	private String code;
	private String destinationAddress;
	private String title;
	private String phone;
	private String msg1;
	private String msg2;
	private String msg3;

	/**
	 * Eight String arguments of the same type, so swapping two of them still compiles; keep the
	 * order exact.
	 */
	public PayAlert(String commend, String code, String destinationAddress, String title, String phone,
			String msg1, String msg2, String msg3) {
		this.commend = commend;
		this.code = code;
		this.destinationAddress = destinationAddress;
		this.title = title;
		this.phone = phone;
		this.msg1 = msg1;
		this.msg2 = msg2;
		this.msg3 = msg3;
	}

	public String getCommend() {
		return commend;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg1() {
		return msg1;
	}

	public String getMsg2() {
		return msg2;
	}

	public String getMsg3() {
		return msg3;
	}
}
