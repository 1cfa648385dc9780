/*
 * Round-trips 700 bytes through `MessageCodec` encode/decode and through `ScrambleCipher`
 * encrypt/decrypt with one key, then changes the frame's second byte and expects decode to give
 * null.
 */
package com.ui.widget.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CodecTest {

	@Test
	public void encodedAndEncryptedComeBackAndAWrongHeaderGivesNull() {
		// every byte value, longer than the key and than 255 steps
		byte[] message = new byte[700];
		// 7 is odd, so i × 7 mod 256 takes each byte value once in every 256 consecutive i.
		for (int i = 0; i < message.length; i++)
			message[i] = (byte) (i * 7);
		byte[] frame = MessageCodec.getInstance().encode(message);
		assertArrayEquals(message, MessageCodec.getInstance().decode(frame));
		ScrambleCipher cipher = ScrambleCipher.getInstance();
		assertArrayEquals(message, cipher.decrypt(cipher.encrypt(message, "malom-crash-key"), "malom-crash-key"));
		frame[1] = 'X';
		assertNull(MessageCodec.getInstance().decode(frame));
	}
}
