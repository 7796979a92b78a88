package com.pritevo.anycam.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RC4_Base64_encode_decodeTest {
	private final RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();

	@Test
	public void encodedJsonDecodesBackToTheSameText() {
		String json = "{\"ua\":\"bob@example.com\",\"up\":\"pässwörd\",\"flag\":\"3\"}";
		String encoded = codec.encode(json);
		assertEquals(json, codec.decode(encoded));
		assertEquals(json, codec.decode(encoded + "\n"));
	}

	@Test
	public void encodedFormIsBase64OfRc4() {
		// RC4 with key "Key" turns "Plaintext" into bytes BB F3 16 E8 D9 40 AF 0A D3.
		assertEquals("u/MW6NlArwrT", codec.encode3("Plaintext", "Key"));
		assertEquals("Plaintext", codec.decode3("u/MW6NlArwrT", "Key"));
	}
}
