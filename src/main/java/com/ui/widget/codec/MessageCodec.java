/*
 * Wraps a payload in a framed message and unwraps it again. The frame holds a three-byte header,
 * one random byte, a version short of 1 and an eight-byte seed, followed by the payload scrambled
 * by ScrambleCipher. The cipher key is a text string derived only from that seed. Because decode
 * reads the seed from the message itself, it rebuilds the same key, so the random byte and seed
 * may change on every call. Hex helpers carry bytes as text.
 */
package com.ui.widget.codec;

import com.util.Log2;
import com.util.LogTag;
import com.util.MathUtil;
import com.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class MessageCodec {
	private static final LogTag log = Log2.newTag(MessageCodec.class, 2025066380);

	// Singleton
	private static final MessageCodec instance = new MessageCodec();

	private static final byte[] header = "AGE".getBytes();

	public static final MessageCodec getInstance() {
		return instance;
	}

	private MessageCodec() {
	}

	// Create an output message containing the byte[] in message.
	public byte[] encode(byte[] message) {

		// Buffer for writing output message.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// The framing is 14 bytes: 3 for the header, 1 from write(int) (which keeps only the low
		// byte), 2 for the version and 8 for the seed. decode depends on that offset.
		try {
			// Wrapper stream for bos.
			DataOutputStream dos = new DataOutputStream(bos);

			// Write the output header.
			dos.write(header);

			// Write session data (just junk).
			dos.write(MathUtil.randomInt(Integer.MAX_VALUE));

			// Write protocol version number.
			dos.writeShort(1);

			// Write a junk numeric value for key seeding.
			long ran = MathUtil.randomInt(Integer.MAX_VALUE);
			// The product may wrap on overflow, which does no harm because decode reads this value
			// back instead of recomputing it.
			long val = ran * MathUtil.randomInt(Integer.MIN_VALUE) * 666L;
			dos.writeLong(val);

			// Encrypt message using a key derived from the seed.
			ScrambleCipher cipher = ScrambleCipher.getInstance();
			dos.write(cipher.encrypt(message, generateKey(val)));
		} catch (IOException ex) {
			Log2.error(log, "Error in getOutputMessage", ex);
			return null;
		}

		// Return output bytes.
		return bos.toByteArray();
	}

	// Decode an input message.
	public byte[] decode(byte[] input) {

		// Input must be longer than the header. A null or short input is logged and yields null,
		// and so does a header mismatch.
		if (input == null || input.length <= header.length) {
			Log2.error(log, input == null ? "invalid input message: null"
					: "invalid input message [" + input.length + "]: " + StringUtil.fromUtf8(input));
			return null;
		}

		// Check the beginning of the message.
		for (int i = 0; i < header.length; i++) {
			// Compare with expected header.
			if (input[i] != header[i]) {
				return null;
			}
		}

		// Check protocol versions match
		short version = 0;

		long val = 0;

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(input));
		// readInt consumes the three header bytes and the session byte together, leaving the
		// stream at the version.
		try {
			// Skip header and session byte (junk).
			dis.readInt();

			// Read version.
			version = dis.readShort();

			// Check version matches.
			if (version != 1) {
				Log2.error(log, "Unsupported protcol version: " + version);
				return null;
			}

			val = dis.readLong();
		} catch (IOException ex) {
			// Fall back to the default key seed.
		}

		// Extract encrypted message.
		byte[] content = new byte[input.length - 14];
		// Everything after the 14 framing bytes is the scrambled payload.
		System.arraycopy(input, 14, content, 0, content.length);

		// Create de-cipher.
		ScrambleCipher decoder = ScrambleCipher.getInstance();

		return decoder.decrypt(content, generateKey(val));
	}

	/**
	 * Generate a random key from a numeric seed.
	 * 
	 * @param val
	 *            - a value used for seeding the key generator.
	 * @return a short ascii text string, never a null set.
	 */
	private String generateKey(long val) {
		Random r = new Random(val);
		// r.nextInt() % 8 lies in -7..7, so the length is 8 to 15. A given seed always yields the
		// same key.
		int length = 8 + Math.abs(r.nextInt() % 8);
		char[] cstr = new char[length];
		for (int i = 0; i < length; i++) {
			// Letters run from 'a' through 'x' (97 plus 0..24), and a coin flip uppercases each
			// one.
			cstr[i] = (char) (r.nextInt(25) + 97);
			if (r.nextBoolean()) {
				cstr[i] = Character.toUpperCase(cstr[i]);
			}
		}
		return new String(cstr);
	}

	// Convert byte code to hex.
	public String toHex(byte[] in) {
		StringBuffer data = new StringBuffer();
		for (int i = 0, len = in.length; i < len; i++) {
			// Each byte becomes two uppercase hex digits; a negative byte prints unsigned, so -1
			// gives FF.
			data.append(String.format("%02X", in[i]));
		}
		return data.toString();
	}

	// Convert hex to bytes.
	public byte[] fromHex(String in) {
		int len = in.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Digit pairs are read high nibble first, so FF becomes -1; the string needs an even
			// length.
			data[i / 2] = (byte) ((Character.digit(in.charAt(i), 16) << 4) + Character.digit(in.charAt(i + 1), 16));
		}
		return data;
	}

}
