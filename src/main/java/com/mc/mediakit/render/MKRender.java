/*
 * Turns render settings into an ordered chain of ffmpeg argument lines (mCMDs), exposed through
 * count, prepare and progress for running step by step, where each step reads the previous step's
 * video and writes the next. Layer, image-animation and fade-animation groups are queued by the
 * add methods in call order, and buildLayerCmd expands them into commands. Subtitle, audio and
 * loop steps can be appended as well. Intermediate files are named vd<N>.mp4 in the work
 * directory, with N derived from the current command count, so every path must be taken before the
 * command that uses it is appended. Subclasses override setup to lay out the chain, and clean
 * moves the final file to the output path.
 */
package com.mc.mediakit.render;

import android.os.Environment;

import com.mc.mediakit.uitls.MKCmd;
import com.mc.mediakit.uitls.MKLog;
import com.mc.mediakit.uitls.MKUitls;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public abstract class MKRender {
	
	/**
	 * Tags stored in LayerPack.type; buildLayerCmd switches on them to pick the builder for each
	 * queued group.
	 */
	protected static final int MKRenderLayerTypeLayer = 0;
	protected static final int MKRenderLayerTypeImageAnimate = 1;
	protected static final int MKRenderLayerTypeFadeAnimate = 2;
	
	/**
	 * Relative weights attached to each command via setCostRight; progress sums them, so a heavy
	 * re-encode (100) counts far more than a stream copy (1).
	 */
	protected static final float MKRenderCost1 = 1.0f;
	protected static final float MKRenderCost2 = 5.0f;
	protected static final float MKRenderCost3 = 20.0f;
	protected static final float MKRenderCost4 = 50.0f;
	protected static final float MKRenderCost5 = 100.0f;
	
	/**
	 * Path of the video that the concat list written by writeLoopFile repeats; buildLoopVideoCmd
	 * sets it, so that call must come first.
	 */
	private String mLoopStr = null;

	/**
	 * Pairs a raw list with its type tag so groups of different element types can share one queue
	 * and be expanded in the order they were added.
	 */
	private class LayerPack {
		
		int type;
		ArrayList Layers;
		
		LayerPack(ArrayList layers, int ty) {
			type = ty;
			Layers = layers;
		}
	};
	
	/**
	 * Null lists are ignored; an empty list is queued but produces no command later.
	 */
	public void addLayers(ArrayList<MKRenderLayer> layers ) {
		if (layers == null)
		{
			return;
		}
		mLayers.add(new LayerPack(layers, MKRenderLayerTypeLayer));;
	}
	
	public void addImageAnimates(ArrayList<MKRenderImageAnimate> animates ) {
		if (animates == null)
		{
			return;
		}
		mLayers.add(new LayerPack(animates, MKRenderLayerTypeImageAnimate));
	}
	
	public void addFadeAnimates(ArrayList<MKRenderFadeAnimate> animates) {
		if (animates == null)
		{
			return;
		}
		mLayers.add(new LayerPack(animates, MKRenderLayerTypeFadeAnimate));
	}

	public void setAssPath(String path) {
		mAssPath = path;
	}

	public String getAssPath() {
		return mAssPath;
	}
	
	public void setWorkDir(String path) {
		mWorkDir = path;
	}
	
	public String getWorkDir() {
		return mWorkDir;
	}
	
	public void setOutpath(String path) {
		mOutpath = path;
	}
	
	public void setAudioPath(String path) {
		mAudioPath = path;
	}
	
	public void setDuration(float duration) {
		mDuration = duration;
	}
	
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	protected int count() {
		return mCMDs.size();
	}
	
	/**
	 * Returns the argument line for the command at index; the duration argument is only logged.
	 */
	protected String prepare(int index, float durationCurrentCmd) {
		MKLog.d("MKRender cmd" + index + " last output file duration: " + durationCurrentCmd);
		return mCMDs.get(index).toString();
	}
	
	/**
	 * Estimates overall progress from 0 to 1 by cost weight: finished commands count fully and the
	 * current one by durationCurrentCmd/mDuration. Example: costs 1, 1, 100, index 2, 15 s of 30
	 * gives (2 + 100*0.5)/102 ≈ 0.51. A duration beyond mDuration yields 0, the result is capped
	 * at 1, and index must lie within mCMDs.
	 */
	protected float progress(int index, float durationCurrentCmd) {
		
		if (durationCurrentCmd>mDuration) {
			return 0.0f;
		}
		
		float pts = 0.0f;
		float totalPts = 0.0f;
		
		for (int i = 0; i < mCMDs.size(); i++) {
			if (i < index) {
				pts += mCMDs.get(i).getCostRight();
			}
			totalPts += mCMDs.get(i).getCostRight();
		}
		
		pts += mCMDs.get(index).getCostRight() * durationCurrentCmd / mDuration;
		pts /= totalPts;
		if (pts > 1.0f) {
			pts = 1.0f;
		}
		return pts;
	}
	
	/**
	 * Prepares the work directory and removes any existing file at the output path, so the rename
	 * in clean can place the final file there.
	 */
	protected void setup() {
		File dir = new File(mWorkDir);
		if (dir.exists() && dir.isDirectory()) {
			dir.delete();
		}
	    dir.mkdir();
	    File out = new File(mOutpath);
	    if (out.exists() && !out.isDirectory())
	    {
	        out.delete();
	    }
	}
	
	/**
	 * The final file is the one a next command would read, vd<count>.mp4; renaming it moves the
	 * chain's result to mOutpath.
	 */
	protected void clean() {
	    File out = new File(lastOutputPath());
	    if (out.exists() && !out.isDirectory())
	    {
	        out.renameTo(new File(mOutpath));
	    }
	}
	
	/**
	 * Number of layers per overlay command: two specific device models get a smaller batch of 30,
	 * all others 50.
	 */
	protected int getSubLayerPageCount() {
		String md = MKUitls.getDeviceMode();
		
		if (md.equals("HUAWEI/PRA-AL00") || md.equals("HUAWEI/EVA-DL00")) {
			return 30;
		}
		return 50;
	}
	
	/**
	 * Expands queued groups in insertion order; each group appends its commands to the chain, so
	 * later groups are drawn on top of earlier ones.
	 */
	protected void buildLayerCmd() {
		if (mLayers == null || mLayers.size()==0)
		{
			return;
		}
		
		for (LayerPack layerpack : mLayers) {
			switch (layerpack.type) {
				case MKRenderLayerTypeLayer:
					buildSubLayerCmd(layerpack.Layers);
					break;
				case MKRenderLayerTypeImageAnimate:
					buildSubImageAnimateCmd(layerpack.Layers);
					break;
				case MKRenderLayerTypeFadeAnimate:
					buildSubFadeAnimateCmd(layerpack.Layers);
					break;
			}
		}
	}
	
	/**
	 * Burns the subtitle file into the current video; skipped when no path is set or the file does
	 * not exist at the time the command is built.
	 */
	protected void buildAssCmd() {
		if (mAssPath == null || !(new File(mAssPath)).exists())
		{
			return;
		}
		mCMDs.add(new MKCmd()
	   		.add("-i").add(lastOutputPath())
	   		.add("-filter_complex").add("subtitles=" + mAssPath)
	   		.add("-max_muxing_queue_size 4000")
	   		.add("-y").add(outputPath())
	   		.setCostRight(MKRenderCost5));
	}
	
	/**
	 * Muxes the audio file with the current video, re-encoding video and copying audio, cut to
	 * mDuration; skipped if the audio file is absent at build time.
	 */
	protected void buildAudioCmd() {
		if (mAudioPath == null || !(new File(mAudioPath)).exists())
		{
			return;
		}
		mCMDs.add(new MKCmd()
				  	.add("-i").add(lastOutputPath())
				  	.add("-i").add(mAudioPath)
				  	.add("-c:v libx264 -preset superfast -profile:v main -pix_fmt yuv420p -c:a copy")
				  	.add("-t").add(mDuration)
				  	.add("-y").add(outputPath())
				  	.setCostRight(MKRenderCost3));
	}
	
	/**
	 * Records the current video as the loop source and adds a concat-demuxer command that reads
	 * loop.txt, stream-copies and cuts to mDuration; writeLoopFile must then be called to write
	 * that list.
	 */
	protected void buildLoopVideoCmd() {
		mLoopStr = lastOutputPath();
		mCMDs.add(new MKCmd()
	   		.add("-f concat -safe 0")
	   		.add("-i").add(loopPath())
	   		.add("-c copy")
	   		.add("-t").add(mDuration)
	   		.add("-y").add(outputPath())
	   		.setCostRight(MKRenderCost3));
	}
	
	/**
	 * Writes loop.txt with one "file '...'" line per repetition: times of 3 gives three lines, and
	 * 1 or less still gives one. I/O errors are only printed.
	 */
	protected void writeLoopFile(int times) {
		StringBuffer sb = new StringBuffer("file '" + mLoopStr + "'");
		for (int i = 1; i < times; i++) {
			sb.append("\nfile '" + mLoopStr + "'");
		}
		FileWriter w = null;
		try {
			w = new FileWriter(loopPath());
			w.write(sb.toString());
			w.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Paths follow the command count: with 2 commands, lastOutputPath is vd2.mp4 (newest output,
	 * read by the next command), outputPath is vd3.mp4 (what the next command writes) and
	 * llastOutputPath is vd1.mp4. Adding a command shifts all three by one, so take them before
	 * mCMDs.add.
	 */
	protected String lastOutputPath() {
		return mWorkDir + "/vd" + mCMDs.size() + ".mp4";
	}
	
	protected String llastOutputPath() {
		return mWorkDir + "/vd" + (mCMDs.size()-1) + ".mp4";
	}
	
	protected String outputPath() {
		return mWorkDir + "/vd" + (mCMDs.size()+1) + ".mp4";
	}
	
	protected String loopPath() {
		return mWorkDir + "/loop.txt";
	}
	
	/**
	 * Splits the layers into batches and emits one overlay command per batch, each reading the
	 * previous output. Layers whose file is missing are logged and dropped.
	 */
	private void buildSubLayerCmd(ArrayList layers)
	{
		if (layers == null || layers.size()==0)
		{
			return;
		}
	    int subCount = getSubLayerPageCount();
	    
	    ArrayList<ArrayList<MKRenderLayer>> layersPages = new ArrayList<ArrayList<MKRenderLayer>>();
	    ArrayList<MKRenderLayer> page = new ArrayList<MKRenderLayer>();
	    for (int idx = 0; idx < layers.size(); idx++)
	    {
	        MKRenderLayer layer = (MKRenderLayer)layers.get(idx);
	        if (layer.path == null || !(new File(layer.path)).exists())
	        {
	        	MKLog.e("layer.path not exist, path:" + (layer.path == null ? "null" : layer.path));
	            continue;
	        }
	        // The check runs before adding, so a page holds subCount + 1 layers: with subCount 50
	        // and 120 valid layers the pages are 51, 51 and 18.
	        if (page.size() > subCount)
	        {
	            layersPages.add(page);
	            page = new ArrayList<MKRenderLayer>();
	        }
	        page.add(layer);
	    }
	    if (page.size() > 0)
	    {
	        layersPages.add(page);
	    }
	    
	    for (ArrayList pages : layersPages)
	    {
	        MKCmd line = new MKCmd();
	        // Input 0 is the current video; layer k of the page becomes input k + 1, which the
	        // filter labels below rely on.
	        line.add("-i").add(lastOutputPath());
	        for (MKRenderLayer layer : (ArrayList<MKRenderLayer>)pages)
	        {
	        	if (layer.isGifFile())
	        	{
	        		// Placed before the GIF's -i so it applies as an input option to that file.
	        		line.add("-ignore_loop 0");
	        	}
	            line.add("-i").add(layer.path);
	        }
	        // Empty placeholder for the filter graph, which the lastAppend calls below extend.
	        line.add("-filter_complex").add("");
	        
	        // Running label of the composite so far; each overlay feeds the next, starting from
	        // the base video.
	        String ly = "0:v";
	        
	        for (int idx = 0; idx < pages.size(); idx++)
	        {
	            float s = ((MKRenderLayer)pages.get(idx)).scale;
	            int x = ((MKRenderLayer)pages.get(idx)).px;
	            int y = ((MKRenderLayer)pages.get(idx)).py;
	            float a = ((MKRenderLayer)pages.get(idx)).angle;
	            float bt = ((MKRenderLayer)pages.get(idx)).bt;
	            float et = ((MKRenderLayer)pages.get(idx)).et;
	            
	            // Optional scale and then rotate are applied to the layer's own stream, each
	            // renaming ls1 so the overlay uses the transformed result; floats use
	            // Locale.ENGLISH to keep a dot as decimal separator.
	            String ls1 = String.format(Locale.getDefault(), "%d:v", idx + 1);
	            
	            // 缩放
	            if (s != 1.0f && s > 0)
	            {
	                line.lastAppend(String.format(Locale.ENGLISH, "[%s]scale=iw*%f:ih*%f[temp%d1],", ls1, s, s, idx));
	                ls1 = "temp" + idx + "1";
	            }
	            
	            // 旋转
	            if (a != 0)
	            {
	                // Output width and height are both the diagonal hypot(iw,ih) with no fill
	                // colour, so the rotated layer keeps its corners.
	                line.lastAppend(String.format(Locale.ENGLISH, "[%s]rotate=%f:ow='hypot(iw,ih)':oh=ow:c=none[temp%d2],", ls1, a, idx));
	                ls1 = "temp" + idx + "2";
	            }
	            
	            // 叠加
	            line.lastAppend(String.format(Locale.getDefault(), "[%s][%s]overlay=W/2-w/2+%d:H/2-h/2+%d", ly, ls1, x, y));
	            // The overlay centres the layer and offsets it by px, py; a time window is added
	            // only when et > bt, otherwise the layer shows for the whole clip.
	            if (et > bt)
	            {
	                line.lastAppend(String.format(Locale.ENGLISH, ":enable='between(t,%f,%f)'", bt, et));
	            }
	            ly = "out" + idx;
	            
	            // The last overlay gets no output label, so its result becomes the command's
	            // output stream.
	            if ((idx + 1) != pages.size())
	            {
	                line.lastAppend(String.format(Locale.getDefault(), "[%s],", ly));
	            }
	        }
	        
	        // Every page is re-encoded and cut to mDuration; the chain then continues from this
	        // output.
	        line.add("-max_muxing_queue_size 4000")
	            .add("-vcodec libx264 -preset ultrafast")
	            .add("-t").add(mDuration)
	            .add("-y").add(outputPath())
	            .setCostRight(MKRenderCost5);
	        mCMDs.add(line);
	    }
	}
	
	/**
	 * Emits one command per animation entry; entries with no frames or no start times are skipped.
	 * Inputs are the current video, the frames as 1..k and the optional overlay file as k + 1.
	 */
	private void buildSubImageAnimateCmd(ArrayList animates)
	{
		if (animates == null || animates.size()==0)
		{
			return;
		}
		
	    for (int idx = 0; idx < animates.size(); idx++)
	    {
	        MKRenderImageAnimate animate = ((MKRenderImageAnimate)animates.get(idx));
	        
	        if (animate.files == null || animate.files.size() == 0
	            || animate.times == null || animate.times.size() == 0)
	        {
	            continue;
	        }
	        
	        MKCmd line = new MKCmd();
	        line.add("-i").add(lastOutputPath());
	        for (String path : animate.files)
	        {
	            line.add("-i").add(path);
	        }
	        boolean ispt = (animate.ptFile != null && (new File(animate.ptFile)).exists());
	        if (ispt)
	        {
	            line.add("-i").add(animate.ptFile);
	        }
	        line.add("-filter_complex ");
	        
	        
	        // Each frame gets an equal slice of duration: 0.35 s over 5 frames is 0.07 s, so at
	        // start time 1.0 frame 2 shows from 1.14 to 1.21. The overlay file shows for half the
	        // duration from each start time.
	        float texdur = animate.duration / (float)animate.files.size();

	        float ptdur = animate.duration * 0.5f;
	        String ly = "0:v";
	        for (int m = 0; m < animate.times.size(); m++)
	        {
	            float st = ((Float)animate.times.get(m)).floatValue();
	            
	            for (int n = 0; n < animate.files.size(); n++)
	            {
	                String ls1 = String.format(Locale.getDefault(), "%d:v", n + 1);
	                float cst = st + (float)n * texdur;
	                float cet = cst + texdur;
	                if (animate.sx != 1.0f || animate.sy != 1.0f)
	                {
	                    // Labels join m and n with a separator, so every (m,n) pair gets its own
	                    // label.
	                    line.lastAppend(String.format(Locale.ENGLISH, "[%s]scale=iw*%f:ih*%f[so%d_%d],", ls1, animate.sx, animate.sy, m, n));
	                    ls1 = "so" + m + "_" + n;
	                }
	                if (animate.angle != 0)
	                {
	                    line.lastAppend(String.format(Locale.ENGLISH, "[%s]rotate=%f[rso%d_%d],", ls1, animate.angle, m, n));
	                    ls1 = "rso" + m + "_" + n;
	                }
	                line.lastAppend(String.format(Locale.ENGLISH, "[%s][%s]overlay=W/2-w/2+%d:H/2-h/2+%d:enable='between(t,%.2f,%.2f)'", ly, ls1, animate.px, animate.py, cst, cet));
	                ly = "an" + m + "_" + n;
	                
	                // After the last frame of each start time, the chain is labelled and the
	                // overlay file is drawn over it with the same scale, becoming the running
	                // label pt<m>.
	                if (ispt && n + 1 == animate.files.size())
	                {
	                    line.lastAppend(String.format(Locale.getDefault(), "[%s],", ly));
	                    String ptly = String.format(Locale.getDefault(), "%d:v", animate.files.size() + 1);
	                    if (animate.sx != 1.0f || animate.sy != 1.0f)
	                    {
	                        line.lastAppend(String.format(Locale.ENGLISH, "[%s]scale=iw*%f:ih*%f[ptso%d],", ptly, animate.sx, animate.sy, m));
	                        ptly = "ptso" + m;
	                    }
	                    line.lastAppend(String.format(Locale.ENGLISH, "[%s][%s]overlay=W/2-w/2+%d:H/2-h/2+%d:enable='between(t,%.2f,%.2f)'", ly, ptly, animate.px, animate.py, st, st + ptdur));
	                    ly = "pt" + m;
	                }
	                // Every overlay except the very last ends with its label and a comma, leaving
	                // one unlabelled final output.
	                if (m + 1 != animate.times.size()
	                    || n + 1 != animate.files.size())
	                {
	                    line.lastAppend(String.format(Locale.getDefault(), "[%s],", ly));
	                }
	            }
	        }
	        
	        line.add("-max_muxing_queue_size 4000")
	            .add("-vcodec libx264 -preset ultrafast")
	            .add("-t").add(mDuration)
	            .add("-y").add(outputPath())
	            .setCostRight(MKRenderCost5);
	        mCMDs.add(line);
	    }
	}
	
	/**
	 * Adds two commands: the first re-encodes the current video at 25 fps; the second reads that
	 * result, because its -i is taken after the first is appended, and overlays each image looped
	 * as a still for mDuration.
	 */
	public void buildSubFadeAnimateCmd(ArrayList animates)
	{
		if (animates == null || animates.size() == 0)
		{
			return;
		}
		
	    MKCmd secondInput = new MKCmd();
	    
	    mCMDs.add(new MKCmd()
		    .add("-i").add(lastOutputPath())
		    .add("-qscale 0 -r 25 -vcodec libx264 -preset ultrafast")
		    .add("-y")
		    .add(outputPath())
		    .setCostRight(MKRenderCost5));
	    
	    secondInput.add("-i").add(lastOutputPath());
	    
	    for (int i = 0; i < animates.size(); i++) {
	    	MKRenderFadeAnimate animate = (MKRenderFadeAnimate)animates.get(i);
	    	secondInput.add("-loop 1 -t").add(mDuration)
                .add("-i").add(animate.file);
	    }
	    
	    secondInput.add("-filter_complex ");
	    
	    String ly = "0:v";

	    for (int i = 0; i < animates.size(); i++) {
	    	MKRenderFadeAnimate animate = (MKRenderFadeAnimate)animates.get(i);
	        // Alpha fades in over fi seconds from bt and out over the last fo seconds before et:
	        // bt 2, et 6, fi 0.5, fo 1 fades in from 2 to 2.5 and out from 5 to 6, with the
	        // overlay enabled only from 2 to 6.
	        String line = String.format(Locale.ENGLISH, "[%d:v]fade=t=in:st=%.2f:d=%.2f:alpha=1,fade=t=out:st=%.2f:d=%.2f:alpha=1[f%d],",
                                                        i + 1, animate.bt, animate.fi, animate.et - animate.fo, animate.fo, i);
	        secondInput.lastAppend(line);
	        
	        line = String.format(Locale.ENGLISH, "[%s][f%d]overlay=W/2-w/2+%d:H/2-h/2+%d:enable='between(t,%.2f,%.2f)'"
                                        , ly, i, animate.px, animate.py,animate.bt, animate.et);
	        secondInput.lastAppend(line);
	        
	        ly = "o" + i;
	        
	        // As in the layer builder, only the final overlay is left unlabelled as the output.
	        if ((i + 1) != animates.size())
	        {
	        	secondInput.lastAppend(String.format(Locale.getDefault(), "[%s],", ly));
	        }
	    }
	    secondInput.add("-max_muxing_queue_size 4000")
	    	.add("-vcodec libx264 -preset ultrafast")
	    	.add("-t").add(mDuration)
	    	.add("-y").add(outputPath())
	    	.setCostRight(MKRenderCost5);
	    
	    mCMDs.add(secondInput);
	}

	/**
	 * Ordered command chain; its size drives every intermediate path name.
	 */
	protected ArrayList<MKCmd> mCMDs = new ArrayList();
	protected ArrayList<LayerPack> mLayers = new ArrayList();
	protected String mAssPath = null;
	protected String mOutpath = null;
	protected String mAudioPath = null;
	/**
	 * Seconds; used as the -t cut of most steps and as the denominator in progress.
	 */
	protected float mDuration = 30;
	protected int mWidth = 0;
	protected int mHeight = 0;
	/**
	 * Default work directory under external storage; setup creates it.
	 */
	protected String mWorkDir = Environment.getExternalStorageDirectory() + "/mkWorkSpace";
}
