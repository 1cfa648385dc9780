/*
 * Builds crash reports as text, drops repeats, queues them and uploads them from one background
 * worker thread. queueReport builds the report from an app header line, device and OS lines, the
 * message and a filtered stack trace. It records the report's hash, adds the text to pending and
 * starts a worker if none is recorded. ReportWorker then calls sendReport for each queued text.
 * sendReport packs the settings' address and subject with the text, encrypts the bytes with the
 * API_KEY value, adds a length and type prefix, and POSTs the result to the SERVER value. pending
 * and thread are shared with the worker, and queueReport and stopWorker lock the reporter
 * instance.
 */
package hu.calneno.crashreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.ui.widget.codec.ScrambleCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public final class CrashReporter
{
	/**
	 * Values are read by key only in sendReport, and the constant string is handed to
	 * SettingsStore unchanged.
	 */
	private static final SettingsStore settings = new SettingsStore(
			"Ddx+0eiZsw20g/bWDkMmKuJb5Q63FsfvPhOaCbk/PDnZzbPRrco539P8NvTjEbVNRLySk8cSV" +
			"pndrB6R7jJSShHCYCqVFXamllPSjGcLpuG8ur/EnaJ6deWd/3/T/ydldTNJSIZI8Nouk5cPcOm" +
			"B6y+8sdoDCA5FeIJ7TDXnGb9LKXhxOOwIQh7gPX7ut90zmR6bHfQdbV/a/8hnaNNmIsJh69CveZ" +
			"1kvvH2ALL4BwmFwzF3S3g9edhK/gtbaDmC8DTTRWjCui4IJWc1QjFLuoV1rK4WMH7vjnJq3GYcW" +
			"aIKAN/CxaF8/m8EnaLodHO2dvbO9ggEb7BUYmTrrKGTlMIzmB2YHePuG1OkRWmuaP9Ny6b+3CjR" +
			"jOPGleSxEKq26xWf/05gUJ1jxIXQ0mJh/8gRKCuckL6Og3T9lYL/QI+D2JMSGn+ISMyt");
	/**
	 * Created eagerly and returned by getInstance, so all callers share one queue and one worker.
	 */
	private static final CrashReporter instance = new CrashReporter();
	/**
	 * Holds the hash of every report text that queueReport accepted. Nothing shown ever clears it,
	 * so an identical report is dropped for the rest of the process's life.
	 */
	private final Vector sentHashes = new Vector();
	/**
	 * Report strings waiting for upload. queueReport appends them under the reporter lock, and
	 * ReportWorker takes them from index 0, so they are sent in arrival order.
	 */
	final Vector pending = new Vector();
	/**
	 * Non-null while a worker counts as running. startWorker sets it, stopWorker clears it, and
	 * ReportWorker's outer loop polls it.
	 */
	Thread thread = null;

	public static final CrashReporter getInstance()
	{
		return instance;
	}

	/**
	 * Copies until end of stream, a read error or byteLimit bytes, whichever comes first. A
	 * byteLimit of 0 or less means no limit, with a 2048-byte buffer. It returns the byte count,
	 * or -1 if the final flush fails. A read IOException just ends the copy, so the count covers
	 * what was copied so far.
	 */
	private int copyStream(InputStream input, OutputStream output, int byteLimit)
	{
		int len = (byteLimit <= 0 ? 2048 : byteLimit);
		int bytesCopied = 0;
		byte[] buffer = new byte[len];
		
		for (;;)
		{
			len = buffer.length;
			// Shrinks the last request so the total never passes the limit: with limit 5000 and
			// 3000 already copied, it asks for 2000 rather than the buffer's 5000.
			if (byteLimit > 0 && bytesCopied + len > byteLimit)
				len = byteLimit - bytesCopied;
			try {
				len = input.read(buffer, 0, len);
				if (len == -1)
					break;
				output.write(buffer, 0, len);
				bytesCopied += len;
				if (byteLimit > 0 && bytesCopied >= byteLimit)
					break;
			} catch (IOException e) {
				break;
			}
		}
		
		try {
			output.flush();
		} catch (IOException e) {
			bytesCopied = -1;
		}
		
		return bytesCopied;
	}
	
	private String buildHeader(Context context)
	{
		return context.getPackageName() + " " + getVersionCode(context) + " " + getVersionName(context);
	}
	
	/**
	 * Writes one "class.method(line)" entry per frame, each starting with a newline, and appends a
	 * ClassRegistry label in brackets when one exists. It then recurses into the cause, so the
	 * whole cause chain is listed.
	 */
	private String formatStackTrace(Throwable exception)
	{
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] elements = exception.getStackTrace();
		
		for (int i = 0; i < elements.length; i++)
		{
			StackTraceElement element = elements[i];
			String className = element.getClassName();

			// Frames from platform and runtime packages are skipped, so only application and
			// library frames remain.
			if (className.startsWith("android.") || className.startsWith("java.") || className.startsWith("com.android.") || className.startsWith("dalvik."))
				continue;
			String line = className + "." + element.getMethodName() + "(" + element.getLineNumber() + ")";
			sb.append('\n');
			sb.append(line);
			String label = ClassRegistry.labelFor(className);
			if (label != null)
				sb.append("[" + label + "]");
		}
		Throwable cause = exception.getCause();
		if (cause != null)
		{
			sb.append('\n');
			sb.append('\n');
			sb.append("Caused by: " + cause.getClass().getName());
			sb.append('\n');
			// A null cause message is appended as the text "null" by StringBuffer.
			sb.append(cause.getMessage());
			sb.append('\n');
			sb.append(formatStackTrace(cause));
		}
		
		return sb.toString();
	}

	/**
	 * Called only from queueReport while it holds the reporter lock. A new thread is created only
	 * when none is recorded.
	 */
	private void startWorker()
	{
		if (thread == null)
		{
			thread = new Thread(new ReportWorker(this));
			thread.start();
		}
	}
	
	/** only OK to call from the worker thread */
	void sendReport(String msg)
	{
		// Fields are packed, then encrypted, then framed, and the framing must come last because
		// its length prefix counts the encrypted bytes.
		String serverUrl = settings.getValue("SERVER");
		String apiKey = settings.getValue("API_KEY");
		// encodeFields returns null when writeUTF fails, for example when any string encodes to
		// more than 65535 bytes.
		byte[] joined = encodeFields(settings.getValue("address"), settings.getValue("subject"), msg);
		byte[] encrypted = ScrambleCipher.getInstance().encrypt(joined, apiKey);
		encrypted = frame(encrypted);
		// The server response is ignored. The report has already been taken out of pending, so a
		// failed upload is not retried.
		postData(serverUrl, encrypted);
	}

	/**
	 * Reads the whole stream with no limit and returns whatever arrived before end of stream or a
	 * read error.
	 */
	private byte[] readStream(InputStream input)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		copyStream(input, buffer, -1);
		return buffer.toByteArray();
	}
	
	/**
	 * Each string is written as a 2-byte length followed by modified UTF-8, in the order address,
	 * subject, message. Any IOException makes the method return null instead of a partial buffer.
	 */
	private byte[] encodeFields(String address, String subject, String message)
	{
		byte[] bytes = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);
		try {
			output.writeUTF(address);
			output.writeUTF(subject);
			output.writeUTF(message);
			output.flush();
		} catch (IOException e) {
			return bytes;
		}
		bytes = buffer.toByteArray();
		return bytes;
	}

	/**
	 * Returns the response body only on HTTP 200, and null on any other status or on any
	 * Throwable, which is swallowed. The streams and the connection are always closed in finally.
	 */
	private byte[] postData(String url, byte[] data)
	{
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		
		try {
			connection = (HttpURLConnection) (new URL(url).openConnection());
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			// The length is taken from the framed array, which is sent whole in a single write.
			connection.addRequestProperty("Content-Length", Integer.toString(data.length));
			connection.addRequestProperty("Content-Type", "application/octet-stream");
			output = connection.getOutputStream();
			output.write(data);
			output.flush();
			if (connection.getResponseCode() == 200)
			{
				input = connection.getInputStream();
				byte[] response = readStream(input);
				if (response != null)
					return response;
			}
		} catch (Throwable e) {
		} finally {
			try { if (output != null) output.close(); } catch (IOException e) {}
			try { if (input  != null) input.close(); } catch (IOException e) {}
			try { if (connection != null) connection.disconnect(); } catch (Exception e) {}
		}
		
		return null;
	}
	
	/**
	 * The frame is a 4-byte big-endian payload length, then type byte 2, then the payload. A
	 * 10-byte payload becomes 00 00 00 0A 02 followed by the 10 bytes, 15 bytes in all, and the
	 * length does not count the type byte.
	 */
	private byte[] frame(byte[] data)
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);
		try {
			output.writeInt(data.length);
			output.writeByte(2);
			output.write(data);
			output.flush();
		} catch (Exception e) {}
		return buffer.toByteArray();
	}
	
    /**
     * Returns "0" when the package lookup fails.
     */
    private String getVersionCode(Context context)
    {
    	int version = 0;
    	try {
    		PackageManager manager = context.getPackageManager();
    		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
    		version = info.versionCode;
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return Integer.toString(version);
    }
    
    /**
     * Synchronized so that clearing the field cannot interleave with queueReport's check-and-start
     * under the same lock.
     */
    final synchronized void stopWorker()
    {
    	thread = null;
    }
    
    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getVersionName(Context context)
    {
    	String version = "";
    	try {
    		PackageManager manager = context.getPackageManager();
    		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
    		version = info.versionName;
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return version;
    }
    
    /**
     * Queue a crash report for upload unless an identical report was queued before
     */
	public synchronized void queueReport(Context context, String message, Throwable error, String comment)
    {
		// Repeats are detected by the hash of the full built text, so two different reports with
		// equal hashCode values count as one and the second is dropped.
		String report = buildReport(context, message, error, comment);
		int hash = report.hashCode();
		if (!sentHashes.contains(hash))
		{
			sentHashes.add(hash);
			// A message that already starts with this app's header line counts as a finished
			// report and is queued unchanged. Anything else is queued as the built report.
			if (message.startsWith(buildHeader(context)))
				pending.add(message);
			else
				pending.add(report);
			startWorker();
		}
	}
	
	/**
	 * Line layout: package, version code and version name; then the optional comment; manufacturer
	 * and model; OS release and SDK level; a blank line; the message. Then, if error is set, the
	 * exception class, its message and its filtered trace. With package x.y, code 12 and name 1.2,
	 * the first line is "x.y 12 1.2".
	 */
	public String buildReport(Context context, String message, Throwable error, String comment)
    {
		StringBuffer sb = new StringBuffer();
		sb.append(buildHeader(context));
		if (comment != null)
		{
			sb.append('\n');
			sb.append(comment);
		}
		sb.append('\n');
		sb.append(Build.MANUFACTURER + " " + Build.MODEL);
		sb.append('\n');
		sb.append(Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
		sb.append('\n');
		sb.append('\n');
		sb.append(message);
		if (error != null)
		{
			sb.append('\n');
			sb.append(error.getClass().getName());
			sb.append('\n');
			sb.append(error.getMessage());
			sb.append('\n');
			sb.append(formatStackTrace(error));
		}
		
		return  sb.toString();
    }
}
