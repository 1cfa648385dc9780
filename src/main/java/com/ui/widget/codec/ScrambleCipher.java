/*
 * Reversibly scrambles bytes in two keyed stages. Encrypting shifts each byte by the matching key
 * byte plus a running count, then passes the result through unsubstituteBytes. Decrypting applies
 * substituteBytes and then the reverse shift, so each stage undoes its partner. The substitution
 * table comes from a Random seeded with a product of the key bytes, so both sides rebuild it from
 * the key alone.
 */
package com.ui.widget.codec;

import com.util.Log2;
import com.util.LogTag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

public final class ScrambleCipher
{
	private static final LogTag log = Log2.newTag(ScrambleCipher.class, 1943995681);
	private static final ScrambleCipher instance = new ScrambleCipher();

	public static final ScrambleCipher getInstance()
	{
		return instance;
	}

	private ScrambleCipher()
	{
	}

	public byte[] encrypt(byte[] input, String key)
	{
		return unsubstituteBytes(transform(input, key, true), key);
	}

	public byte[] decrypt(byte[] input, String key)
	{
		return transform(substituteBytes(input, key), key, false);
	}

	private byte[] substituteBytes(byte[] in, String key)
	{
		byte[] subst = buildPermutation(key);
		byte[] out = new byte[in.length];
		// Start at beginning of substitution map.
		int sb = 0;
		for (int i = 0; i < out.length; i++)
		{
			// sb walks the table by each input value mod 256, and the entry it lands on is
			// emitted, so equal input bytes can give different outputs.
			sb = wrapIndex(sb + in[i], subst.length);
			out[i] = subst[sb];
		}
		return out;
	}

	private byte[] unsubstituteBytes(byte[] out, String key)
	{
		byte[] subst = buildPermutation(key);
		byte[] in = new byte[out.length];
		// Start at beginning of substitution map.
		int sb = 0;
		for (int i = 0; i < in.length; i++)
		{
			// Searching from sb for the byte recovers how far substituteBytes stepped, and
			// stepping by that offset keeps both walks in lockstep. The search always ends because
			// the table holds all 256 values.
			in[i] = indexOfByte(subst, sb, out[i]);
			sb = wrapIndex(sb + in[i], subst.length);
		}
		return in;
	}

	private byte indexOfByte(byte[] subst, int base, byte b)
	{
		int i = 0;
		while (subst[wrapIndex(base + i, subst.length)] != b)
		{
			i++;
		}
		return (byte) i;
	}

	private int wrapIndex(int i, int limit)
	{
		// This keeps % from returning negative: -3 with a limit of 256 gives 253.
		while (i < 0)
		{
			i += limit;
		}
		return i % limit;
	}

	private byte[] buildPermutation(String key)
	{
		// Array of bytes.
		Vector vec = new Vector(256);
		int i = 0;
		for (i = 0; i < 256; i++)
		{
			vec.addElement(new Byte((byte) (i - 128)));
		}
		// Get key.
		long res = hashKey(key);
		// Create pseudo-random generator.
		Random ran = new Random(res);
		// Temporarily collect permutation list.
		byte[] list = new byte[256];
		// A seeded draw without replacement, so one key always yields the same shuffle of all 256
		// byte values.
		for (i = 0; i < 256; i++)
		{
			int r = randomIndex(ran, vec.size());
			Byte b = (Byte) vec.elementAt(r);
			vec.removeElementAt(r);
			list[i] = b.byteValue();
		}
		return list;
	}

	private int randomIndex(Random ran, int max)
	{
		return Math.abs(ran.nextInt() % max);
	}

	private long hashKey(String key)
	{
		long result = 1979;
		byte[] kb = key.getBytes();
		for (int i = 0; i < kb.length; i++)
		{
			result *= kb[i];
		}
		return result;
	}

	private byte[] transform(byte[] in, String key, boolean encode)
	{

		// Allocate byte streams for input and output.
		ByteArrayInputStream bis = new ByteArrayInputStream(in);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// Stream input and output through transform routine.
		boolean good = streamTransform(bis, key, bos, encode);

		return good ? bos.toByteArray() : null;
	}

	private boolean streamTransform(InputStream input, String key, OutputStream output, boolean encode)
	{
		boolean result = false;
		byte[] kb = key.getBytes();
		try
		{
			int index = 0;
			long count = 0;
			while (true)
			{
				int bin = input.read();

				if (bin == -1)
				{
					// End of input stream.
					break;
				}

				count++;
				// write keeps the low 8 bits: 200 + 65 + 1 = 266 is written as 10, and 10 - 65 - 1
				// = -56 is written back as 200.
				bin = (int) (encode ? bin + kb[index] + count : bin - kb[index] - count);

				output.write(bin);
				index++;
				if (index >= kb.length)
					index = 0;
			}
			result = true;
		}
		catch (Exception ex)
		{
			Log2.error(log, "encode", ex);
		}
		return result;
	}
}
