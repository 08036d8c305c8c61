/*
 * Lazily creates one shared manager that looks up GIFs in a disk cache under the image cache root
 * and downloads missing ones with GifDownLoadTask, keeping at most one active download. download
 * asks the cache first. On a miss it cancels any task for a different URL and starts a new one.
 * That task's DownloadUrlCallbackImp saves the finished file into the cache, or removes the
 * mapping and deletes the file on failure. Listener calls reach the main thread through mHandler,
 * except the cache-hit success, which runs on the caller's thread.
 */
package com.pelnoren.chunk.app.gif;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.gif.cache.GifDiskCache;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class GifImageDownloadManager {
	private final  String GIF_FILE_DIR = SDCardConfig.IMAGE_CACHE_ROOT+"gif"+File.separator;
	private final String TAG = "GifImage";
	private volatile static GifImageDownloadManager instance = null; 
	private volatile GifDiskCache mGifDiskCache = null;
	private GifDownLoadTask mGifDownLoadTask;
	private GifDownloadListener mGifDownloadListener;
	private String mUrl;

	private GifImageDownloadManager() {
		try {
			// If the cache cannot be created, mGifDiskCache stays null, and download then only
			// logs and returns.
			mGifDiskCache = new GifDiskCache(new File(GIF_FILE_DIR));
		} catch (IOException e) {
			mGifDiskCache=null;
		}
	}
	/**
	 * Double-checked locking on the volatile instance field creates the manager at most once.
	 */
	public static GifImageDownloadManager _ins(){
		if(instance == null){
			synchronized (GifImageDownloadManager.class) {
				if(instance == null){
					instance = new GifImageDownloadManager();
				}
			}
		}
		return instance;
	}
	/**
	 * gif图片下载
	 * Gif文件默认保存在  IMAGE_CACHE_ROOT/gif/ 下
	 * <br/>下载之前,先判断在是否已存在本地缓存中,没有找到,则下载,不影响原来的下载文件
	 * <br/>找到则直接显示
	 * @param url gif下载地址
	 */
	public  GifImageDownloadManager download(String url){
		//地址为空 或 地址不为http https网络链接
		if(!URLUtil.isNetworkUrl(url)||instance==null||instance.mGifDiskCache ==null){
			LogUtil.d(TAG, "gif图片地址非法 >>>"+(url==null?"null":url));
			return GifImageDownloadManager.this;
		}

		try {
			//判断是否已经磁盘缓存
			String gifCacheFilePath = getCacheFilePath(url);
			// A cached file is reported only when a listener is set; with no listener the else
			// branch downloads again even though a cached copy exists.
			if(!TextUtils.isEmpty(gifCacheFilePath)&& mGifDownloadListener!=null){
				LogUtil.d(TAG, "gif图片已在磁盘缓存gifDiskCache找到.直接显示 >>>"+gifCacheFilePath);
				mGifDownloadListener.onGifDownloadSuccess(gifCacheFilePath);
			}else{
				//没有找到,则开始下载
				//判断是否已有下载线程
				if(mGifDownLoadTask !=null ){
					//下载同一个地址,不影响原来的下载
					if(TextUtils.equals(mUrl, url)){
						// Same URL as the running task: keep it and return without starting a
						// second download.
						return GifImageDownloadManager.this;
					}
					//有其他地址下载,则取消
					mGifDownLoadTask.setSuspend(false);
					// Stopping the old task: resuming first lets a paused copy loop leave its
					// wait, cancel interrupts the pool thread, and isStop makes the loop return at
					// its next chunk.
					mGifDownLoadTask.cancel();
					mGifDownLoadTask.setIsStop(true);
					mGifDownLoadTask = null;
					//移除旧的下载地址映射关系
					instance.mGifDiskCache.remove(mUrl);
				}
				mUrl = url;
				// The file name comes from the cache for this URL, and the same name goes to the
				// callback so a failure can delete that file.
				String fileName = instance.mGifDiskCache.getFileName(url);
				mGifDownLoadTask = new GifDownLoadTask(url,getFilePath(fileName),
						new DownloadUrlCallbackImp(fileName,url));
				mGifDownLoadTask.submit();
			}

		}catch (Exception e){
			mGifDownLoadTask =null;
		}

		return GifImageDownloadManager.this;
	}

	private String getFilePath(String filename) {
		return GIF_FILE_DIR + filename;
	}
	private String getCacheFilePath(String url) {
		String returnValue = null;
		if (instance == null ||instance.mGifDiskCache==null) {
			return returnValue;
		}
		File file = instance.mGifDiskCache.get(url);
		if(file != null && file.exists()){
			returnValue = file.getAbsolutePath();
		}
		return returnValue;
	}
		/**
		 * Runs on the download pool thread and posts each listener call to the main looper; its
		 * mUrl is the URL this task was started for, not the manager's current mUrl.
		 */
		private class DownloadUrlCallbackImp implements DownloadCallback {

		private String mFileName = null;
		private String mUrl = null ;

		public DownloadUrlCallbackImp(String filename,String url) {
			mFileName = filename;
			mUrl = url;
		}

		public void onPrepare() {
		}

		public void onStart(long totalLength) {
			mHandler.post(new Runnable() {
				public void run() {
					if(mGifDownloadListener != null){
						mGifDownloadListener.onGifDownloadStart();
					}

				}
			});
		}

		/**
		 * Progress reports also map to onGifDownloadStart, so the listener can receive that call
		 * many times.
		 */
		public void onDownloading(long totalLength, long totalFinish) {
			mHandler.post(new Runnable() {
				public void run() {
					if(mGifDownloadListener != null){
						mGifDownloadListener.onGifDownloadStart();
					}
				}
			});
		}

		public void onSuccess(final File file) {
			LogUtil.d(TAG,"下载gif图片成功:"+mUrl);
			// Clearing the task lets the next download call, for any URL, start a fresh one.
			mGifDownLoadTask = null;
			try {
				if (instance != null&&instance.mGifDiskCache!=null) {
					instance.mGifDiskCache.save(mUrl, file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(file != null && mGifDownloadListener != null){
				mHandler.post(new Runnable() {
					public void run() {
						// The listener is read again on the main thread, so one cleared after
						// posting is skipped.
						GifDownloadListener listener = mGifDownloadListener;
						if(listener != null){
							listener.onGifDownloadSuccess(file.getPath());
						}
					}
				});
			}
		}

		public void onFailure(int errorCode, String errorStr) {
			LogUtil.d(TAG,"下载gif图片失败:"+"errorCode:"+errorCode+ " errorStr:"+errorStr);
			//下载失败了,则移除该线程任务
			mGifDownLoadTask = null;
			//下载失败了也要在缓存列表中移除
			if (instance != null&&instance.mGifDiskCache!=null) {
				instance.mGifDiskCache.remove(mUrl);
			}

			// Without a file name there is nothing to delete, and the failure is not posted to the
			// listener.
			if (TextUtils.isEmpty(mFileName)) {
				return;
			}
			File file = new File(getFilePath(mFileName));
			if(file.exists()){
				file.delete();
			}

			mHandler.post(new Runnable() {
				public void run() {
					if(mGifDownloadListener != null){
						mGifDownloadListener.onGifDownloadFail();
					}

				}
			});
		}
	};
	/**
	 * 设置gif下载监听
	 */
	public GifImageDownloadManager setGifDownloadListener(GifDownloadListener gifDownloadListener) {
		mGifDownloadListener = gifDownloadListener;
		return this;
	}

	public static interface GifDownloadListener{
		void onGifDownloadSuccess(String filePath);
		void onGifDownloadStart();
		void onGifDownloadFail();
	}

	/**
	 * Bound to the main looper, so posted listener callbacks run on the UI thread whichever thread
	 * posts them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
}
