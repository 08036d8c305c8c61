/*
 * Pairs an album image with an int type that marks which slot of a report it fills. It serialises
 * the image for upload as its file path and size. The path and name getters read through to the
 * wrapped AlbumImageInfo, so that object must be non-null.
 */
package com.pelnoren.chunk.model.report;

import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 举报要提交的图片，附带标志此图在什么位置（代表什么）
 * @ClassName: ReportImageInfo
 */
public class ReportImageInfo {

	private int type;
	private AlbumImageInfo imageInfo;

	public ReportImageInfo(int type, AlbumImageInfo imageIn){
		this.type = type;
		this.imageInfo = imageIn;
	}


	public int getType() {
		return type;
	}

	/**
	 * Returns this, so type can be set in a chain.
	 */
	public ReportImageInfo setType(int type) {
		this.type = type;
		return this;
	}

	public String getLocalPath() {
		return imageInfo.getPath();
	}

	public String getName() {
		return imageInfo.getName();
	}

	/**
	 * If put throws, the stack trace is printed and the partly filled object is still returned.
	 */
	public JSONObject toJson(){
		JSONObject job = new JSONObject();
		try {
			job.put("filename", imageInfo.getPath());//图片地址
			job.put("size", SDCardUtils.getFileSize(imageInfo.getPath()));//图片大小
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return job;
	}

	public AlbumImageInfo getImageInfo(){
		return imageInfo;
	}
}
