/*
 * Type constants: goods ads (parsed from "id") and app ads (parsed from "videoId").
 */
package com.pelnoren.chunk.model.ad;

public @interface VideoAdType {
	int TYPE_GOODS = 0x01;
	int TYPE_APP   = 0x02;
}
