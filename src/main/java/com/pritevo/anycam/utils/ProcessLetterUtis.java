package com.pritevo.anycam.utils;

import com.pritevo.anycam.api.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the device list for display.
 */
public class ProcessLetterUtis {
	private static final ProcessLetterUtis instance = new ProcessLetterUtis();

	public static ProcessLetterUtis getInstance() {
		return instance;
	}

	/**
	 * The devices of this gidtype and those of type "5" (shown in every list), by name without regard
	 * to case; null for a null or empty list.
	 */
	public List<DeviceInfo> sortGidForLetter(List<DeviceInfo> list, String gidtype) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		List<DeviceInfo> sorted = new ArrayList<DeviceInfo>();
		for (DeviceInfo dev : list) {
			if (gidtype.equals(dev.getGidtype()) || "5".equals(dev.getGidtype())) {
				sorted.add(dev);
			}
		}
		Collections.sort(sorted, new Comparator<DeviceInfo>() {
			@Override
			public int compare(DeviceInfo a, DeviceInfo b) {
				return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getDevname()), String.valueOf(b.getDevname()));
			}
		});
		return sorted;
	}
}
