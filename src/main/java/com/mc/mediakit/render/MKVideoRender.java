/*
 * Builds the chain for an existing video: its audio is split to ad.m4a unless an audio path is
 * set, its video stream is copied, then queued layers and the audio step are added; a null video
 * path leaves only the base setup.
 */
package com.mc.mediakit.render;

import com.mc.mediakit.uitls.MKCmd;

public class MKVideoRender extends MKRender {
	
	private String mPath = null;
	
	public void setVideoPath(String path) {
		mPath = path;
	}
	
	@Override
	public void setup() {
		super.setup();
		
		if (mPath == null) {
			return;
		}
		
		if (mAudioPath == null) {
			mAudioPath = mWorkDir + "/ad.m4a";
			mCMDs.add(new MKCmd()
				.add("-i").add(mPath)
				.add("-vn -acodec copy")
				.add("-y").add(mAudioPath)
				.setCostRight(MKRenderCost1));
		}
		
		mCMDs.add(new MKCmd()
				  .add("-i").add(mPath)
				  .add("-an -vcodec copy")
				  .add("-y").add(outputPath())
				  .setCostRight(MKRenderCost1));
		
		buildLayerCmd();
		buildAudioCmd();
	}

}
