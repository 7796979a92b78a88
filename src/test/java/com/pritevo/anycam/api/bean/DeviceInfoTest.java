/*
 * Checks two wire formats: a DeviceInfo written to a Parcel reads back with the same field values,
 * and the renew-password record packs its three strings into fixed zero-padded slots.
 */
package com.pritevo.anycam.api.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceInfoTest {

	@Test
	public void parcelKeepsEveryFieldInOrder() {
		DeviceInfo info = new DeviceInfo();
		info.setDevno("GID0001");
		info.setDevname("Door");
		info.setGidtype("20");
		info.setAlarmChannel(3);
		info.setOpenDelay("5");
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Rewinds to the start, because createFromParcel reads from the current position and
		// writing left it at the end.
		parcel.setDataPosition(0);
		DeviceInfo copy = DeviceInfo.CREATOR.createFromParcel(parcel);
		assertEquals("GID0001", copy.getDevno());
		assertEquals("Door", copy.getDevname());
		assertEquals("20", copy.getGidtype());
		assertEquals(3, copy.getAlarmChannel());
		assertEquals("5", copy.getOpenDelay());
	}

	@Test
	public void renewPasswordRecordIsZeroPaddedAndCapped() {
		byte[] packet = _TLV_V_RenewUserPwdRequest.packetDataByte("admin", "old", "abcdefghijklmnopqrst");
		// The offsets show a 64-byte record: the user name from 0 (32 bytes), the old password
		// from 32 and the new one from 48 (16 each); the 20-character new password keeps 15 bytes
		// and byte 63 stays 0.
		assertEquals(64, packet.length);
		assertArrayEquals("admin".getBytes(), java.util.Arrays.copyOfRange(packet, 0, 5));
		assertEquals(0, packet[5]);
		assertArrayEquals("old".getBytes(), java.util.Arrays.copyOfRange(packet, 32, 35));
		assertArrayEquals("abcdefghijklmno".getBytes(), java.util.Arrays.copyOfRange(packet, 48, 63));
		assertEquals(0, packet[63]);
	}
}
