/*
 * Stand-in for the maker's step counter com.selberia.eform.mfaic.util.NetCounter (separate library),
 * used by ImageBizImpl / SFromCacheManager / PageStreamingServer when service['counter.enabled'] is true.
 * One counter per request (getInstance makes a new one): each setMode(checkpoint) records the time since the
 * previous checkpoint; mode 98 (done) logs the whole trace at INFO, e.g.
 * "GETSTREAM fileId=a.tif total=42ms [10:3ms 11:5ms 13:12ms ...]".
 * Checkpoints used by the callers: 10/11 file info, 13/14 page count, 15 page extracted, 16 colour info,
 * 17 converted, 18 whole file read, 98 done.
 */
package com.selberia.eform.mfaic.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetCounter {
	private static final Logger logger = LoggerFactory.getLogger(NetCounter.class);

	private final String name;
	private final long start = System.nanoTime();
	private long last = start;
	private String fileId;
	private final StringBuilder trace = new StringBuilder();

	private NetCounter(String name) {
		this.name = name;
	}

	public static NetCounter getInstance(String name) {
		return new NetCounter(name);
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public synchronized void setMode(int mode) {
		long now = System.nanoTime();
		trace.append(trace.length() == 0 ? "" : " ").append(mode).append(':').append((now - last) / 1_000_000).append("ms");
		last = now;
		if (mode == 98) {
			logger.info("{} fileId={} total={}ms [{}]", name, fileId, (now - start) / 1_000_000, trace);
		} else {
			logger.debug("{} fileId={} mode {}", name, fileId, mode);
		}
	}
}
