/*
 * Downloads one URL to an APK file, resuming from the bytes already on disk with an HTTP Range
 * request. A call to start runs a single worker thread, which appends the data, updates bytesLeft
 * and reports each chunk to the callback. onDone fires only when no bytes are left. A transfer
 * that breaks off leaves the partial file for the next start to continue.
 */
package com.vg.cp.d;

import android.content.Context;

import com.vg.cp.CpCallback;
import com.vg.cp.c.CpLog;
import com.vg.cp.c.CpStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class CpTask {
	private Context ctx;
	private String url;
	/**
	 * Network type name captured when the task was made; it may be null when there was no network.
	 */
	private String type;
	private File file;
	/**
	 * -1 until a transfer has worked out the total.
	 */
	private long left = -1;
	private CpCallback callback;
	private Thread thread;

	public CpTask(Context ctx, String url, String type) {
		this.ctx = ctx;
		this.url = url;
		this.type = type;
		// The name comes from the URL's hash, so a new task for the same URL reuses and resumes
		// the same partial file.
		this.file = new File(ctx.getExternalFilesDir(null), url.hashCode() + ".apk");
	}

	public String url() {
		return url;
	}

	public String networkType() {
		return type;
	}

	public long bytesLeft() {
		return left;
	}

	public void setCallback(CpCallback callback) {
		this.callback = callback;
	}

	public synchronized void start() {
		// While a transfer is running, further calls return at once rather than starting a second
		// writer.
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread(() -> {
			try {
				long have = file.length();
				HttpURLConnection con = (HttpURLConnection) CpStore.url(ctx, url).openConnection();
				// Asks for everything from the current file length on; "bytes=0-" for an empty
				// file.
				con.setRequestProperty("Range", "bytes=" + have + "-");
				// a server ignoring Range resends it all
				if (con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					have = 0;
				}
				// The full size is what is on disk plus what is still to come; for example 1024
				// kept plus a 1024-byte 206 body gives 2048.
				long total = have + con.getContentLength();
				byte[] buf = new byte[8192];
				// The file is appended to only when resuming; a full resend truncates it first.
				try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						have += n;
						// bytesLeft is updated chunk by chunk for readers on other threads.
						left = total - have;
						if (callback != null) {
							callback.onProgress(have, total);
						}
					}
				}
				// Worked out again after the loop, because an empty body never enters it.
				left = total - have;
				// A stream that ends early leaves left above 0, so there is no onDone, and a later
				// start picks up from the new file length.
				if (left == 0 && callback != null) {
					callback.onDone(file);
				}
			} catch (Exception ex) {
				CpLog.d("download " + url + ": " + ex);
			}
		});
		thread.start();
	}
}
