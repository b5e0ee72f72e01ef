package com.altemex.sdk.asr.impl;

public interface IAsrResultListener {

	/**
	 * FUNCTION: ASR Result callback
	 * 
	 * @param type
	 *            	Result type
	 * @param result
	 * 			Result string
	 */
	void onResult(int type, String result);
	
	/**
	 * FUNCTION: User experience event callback
	 * 
	 * @param event
	 *            	Event type
	 */
	void onEvent(int event);

	/**
	 * FUNCTION: ASR Error callback
	 * 
	 * @param error
	 *            	Error code
	 */
	void onError(int error);
}
