package com.pritevo.anycam.api.bean;

/**
 * A camera of the custom scene (Gson names = field names): flag "1" = alarm push on.
 */
public class PushDeviceInfo {
	private String devno;
	private String flag;

	public String getDevno() {
		return devno;
	}

	public String getFlag() {
		return flag;
	}
}
