package com.pritevo.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's storage cards, TLV 1223 (0x4C7), the answer to 1222. Layout, little-endian:
 * int32 count, then count entries of 12 bytes: int32 StorageID, int32 StorageCap (MB),
 * int32 StorageCapRemain (MB). Entries the payload does not hold in full are left out.
 */
public class GLNK_DeviceStorageResponset
{
	public List<GLNK_DeviceStorageList> DeviceStorageList = new ArrayList<GLNK_DeviceStorageList>();

	public static class GLNK_DeviceStorageList
	{
		public int StorageID;
		public int StorageCap;
		public int StorageCapRemain;
	}

	public void deserilize(byte[] data)
	{
		DeviceStorageList = new ArrayList<GLNK_DeviceStorageList>();
		int count = MyUtil.intAt(data, 0);
		for (int i = 0, at = 4; i < count && data.length - at >= 12; i++, at += 12)
		{
			GLNK_DeviceStorageList card = new GLNK_DeviceStorageList();
			card.StorageID = MyUtil.intAt(data, at);
			card.StorageCap = MyUtil.intAt(data, at + 4);
			card.StorageCapRemain = MyUtil.intAt(data, at + 8);
			DeviceStorageList.add(card);
		}
	}
}
