/*
 * Volume direction chosen from a matched spoken phrase in SettingHandler.
 */
package com.galveno.huazai.handler;

public enum VolumeAction {
	VolumeDown,VolumeUp;
}
