/*
 * Records start and end times per tag in two maps and reports their difference. A null or empty
 * tag shares the key "TAG" with the no-argument overloads.
 */
package com.talvinix.vvsdk.util;

import java.util.HashMap;
import java.util.Map;

public class TimeRecorder {
	private Map<String, Long> startTimes = new HashMap<String, Long>();
	private Map<String, Long> endTimes = new HashMap<String, Long>();

	private final int HOUR_MILLIS = 3600000;
	private final int MINUTE_MILLIS = 60000;
	private final int ONE_SECOND_MS = 1000; // 一秒钟的毫秒
	
	public TimeRecorder() {
		
	}
	
	public void markStart(String tag) {
		// Marking the same tag again overwrites its earlier time. markEnd behaves the same way.
		if (tag != null && tag.length() > 0)
			startTimes.put(tag, System.currentTimeMillis());
		else
			startTimes.put("TAG", System.currentTimeMillis());
	}
	
	public void markStart() {
		markStart(null);
	}
	
	public void markEnd() {
		markEnd(null);
	}

	
	public void markEnd(String tag) {
		if (tag != null && tag.length() > 0)
			endTimes.put(tag, System.currentTimeMillis());
		else
			endTimes.put("TAG", System.currentTimeMillis());
	}
	
	public long elapsed() {
		return elapsed(null);
	}

	public long elapsed(String tag) {
		if (tag==null || tag.length()<=0)
			tag = "TAG";
			
	    Long endTime = endTimes.get(tag);
	    Long startTime = startTimes.get(tag);

		// Both marks must exist for the tag, because a missing one unboxes null and throws
		// NullPointerException. Example: a start of 1000 and an end of 1250 give 250.
		return endTime - startTime;
	}

}
