package com.pritevo.anycam.api.network;

/**
 * A parsed server answer: the result code (null when there was no usable answer) and up to two results.
 */
public class MessageInfo {
	private String errCode;
	private Object bean1;
	private Object bean2;
	private String oldClientToken;

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public Object getBean1() {
		return bean1;
	}

	public void setBean1(Object bean1) {
		this.bean1 = bean1;
	}

	public Object getBean2() {
		return bean2;
	}

	public void setBean2(Object bean2) {
		this.bean2 = bean2;
	}

	public void setOldClientToken(String oldClientToken) {
		this.oldClientToken = oldClientToken;
	}
}
