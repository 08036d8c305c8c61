/*
 * Builds a chain that extracts the source video's audio to ad.m4a, copies its video stream,
 * applies queued layers, optionally appends a still-image clip lasting mWaterTime seconds, muxes
 * the audio back and optionally attaches a cover picture. setup reads the setters' values once, so
 * they must be set before it runs.
 */
package com.mc.mediakit.render;

import com.mc.mediakit.uitls.MKCmd;

import java.io.File;

public class MKWaterRender extends MKRender {

	private String mVideoPath = null;
    private String mWaterPath = null;
    private String mCoverPath = null;
    private float mWaterTime = 3.0f;
    
    public void setVideoPath(String path)
    {
        mVideoPath = path;
    }
    
    public void setWaterPath(String path)
    {
        mWaterPath = path;
    }
    
    public void setWaterTime(float time) {
        mWaterTime = time;
    }
    
    public void setCoverPath(String path)
    {
        mCoverPath = path;
    }
    
    @Override
    protected void setup() {
    	super.setup();
    	
    	// A zero time falls back to 3 seconds; any other value, including a negative one, passes
    	// through.
    	if (mWaterTime == 0)
        {
            mWaterTime = 3.0f;
        }

        // Always overwrites any audio path set earlier. The audio command writes ad.m4a rather
        // than a vd file, so the first video output is vd2.mp4.
        mAudioPath = mWorkDir + "/ad.m4a";
    	mCMDs.add(new MKCmd()
    	   		.add("-i").add(mVideoPath)
    	   		.add("-vn -acodec copy")
    	   		.add("-y").add(mAudioPath)
    	   		.setCostRight(MKRenderCost1));
    	
    	mCMDs.add(new MKCmd()
    	   		.add("-i").add(mVideoPath)
    	   		.add("-an -vcodec copy")
    	   		.add("-y").add(outputPath())
    	   		.setCostRight(MKRenderCost1));
    	
    	buildLayerCmd();
    	
        if (mWaterPath != null && (new File(mWaterPath)).exists())
        {
        	mCMDs.add(new MKCmd()
        		  	.add("-loop 1 -t").add(mWaterTime)
        		  	.add("-i").add(mWaterPath)
        		  	.add("-c:v libx264 -preset ultrafast")
        		  	.add("-y").add(outputPath())
        		  	.setCostRight(MKRenderCost3));
        	// Joins the previous video (llastOutputPath) and the new still clip (lastOutputPath)
        	// end to end; with no layers this reads vd2.mp4 and vd3.mp4 and writes vd4.mp4.
        	mCMDs.add(new MKCmd()
        		  	.add("-i").add(llastOutputPath())
        		  	.add("-i").add(lastOutputPath())
        		  	.add("-filter_complex [0:v][1:v]concat=n=2:v=1:a=0[v] -map [v]")
        		  	.add("-vcodec libx264 -preset ultrafast")
        		  	.add("-y").add(outputPath())
        		  	.setCostRight(MKRenderCost5));
        }
        mCMDs.add(new MKCmd()
        		  .add("-i").add(lastOutputPath())
        		  .add("-i").add(mAudioPath)
        		  .add("-c:v libx264 -preset superfast -profile:v main -pix_fmt yuv420p -c:a copy")
        		  .add("-y").add(outputPath())
        		  .setCostRight(MKRenderCost5));
        
        if (mCoverPath!=null && (new File(mCoverPath)).exists())
        {
        	// Stream-copies both inputs with the cover mapped first and marked as an attached
        	// picture.
        	mCMDs.add(new MKCmd()
        			  .add("-i").add(lastOutputPath())
        			  .add("-i").add(mCoverPath)
        			  .add("-map 1 -map 0 -c copy -disposition:0 attached_pic")
        			  .add("-y").add(outputPath())
        			  .setCostRight(MKRenderCost2));
        }
    }
}
