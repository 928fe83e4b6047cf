/*
 * Declares one callback that hands its implementer a video id, a list of custom queues and an
 * array of checked flags.
 */
package com.zalvomex.ucqstash.interfaces;

import com.zalvomex.ucqstash.model.CustomQueue;

import java.util.ArrayList;

public interface OnTransmitCustomQueuesListener {
	public void updateVideoInfo(String videoId, ArrayList<CustomQueue> queues,
			boolean[] checkedArray);
}
