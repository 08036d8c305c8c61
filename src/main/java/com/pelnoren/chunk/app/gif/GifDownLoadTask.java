/*
 * Downloads one GIF from a URL into a file and reports progress, success or failure through a
 * DownloadCallback. submit hands the task to a static pool with a single thread, so submitted
 * downloads run one after another. Each Future is kept in a shared synchronized list, and run
 * removes its own entry when it finishes. While copying, the loop checks thread interruption, a
 * suspend flag guarded by the control monitor, and an isStop flag, which is how the owner pauses,
 * resumes, cancels or stops it. Failed or interrupted downloads delete the partial file.
 */
package com.pelnoren.chunk.app.gif;

import android.webkit.URLUtil;

import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.InterruptDownloadException;
import com.pelnoren.chunk.app.tools.http.tls.TrustManager;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

/**
 * gif图片下载线程
 */
public class GifDownLoadTask extends Thread {
	public static final String TAG = "GifDownLoadTask";
	
	 private static final int TIMEOUT = 10000;
	 /**
	  * One worker thread is shared by all instances, so a new task waits until earlier ones finish
	  * or are cancelled.
	  */
	 private static final ExecutorService threadPool = Executors.newFixedThreadPool(1);
	 private static List<Future<?>> futureList = Collections.synchronizedList(new LinkedList<Future<?>>());
	 
	 private URL url;
	 private File dataFile;
	 private long totalLength;
	 private Future<?> future;
	 private boolean suspend = false;// 是否暂停执行
	 private final Object control = new Object();// 控制线程唤醒/暂停
	 private boolean isStop = false;// 标识线程是否销毁
	 private long totalFinish;
	 private DownloadCallback callback;
	 private FileOutputStream fos;
	 private HttpURLConnection conn;
	 /**
	  * Gates onDownLoadFail: each failure path raises it just before reporting, and the report
	  * clears it, so that path delivers onFailure once.
	  */
	 private boolean failureFlag;
	 
	 public GifDownLoadTask(String urllink, String filename,
				DownloadCallback callback) throws IOException {
			url = new URL(urllink);
			dataFile = new File(filename);
			this.callback = callback;
	 }
	 public void setDownloadCallback(DownloadCallback callback) {
			this.callback = callback;
	 }
	 public void setFuture(Future<?> future) {
			this.future = future;
	 }
	 /**
		 * gif图片下载任务提交
		 */
	 public void submit() {
			synchronized (futureList) {
				// The pool calls run on its own worker thread, so this object is used as a
				// Runnable rather than started as a Thread.
				future = threadPool.submit(this);
				futureList.add(future);
			}
	}
	public void setIsStop(boolean stop) {
		this.isStop = stop;
	}
	/**
	 * 设置是否暂停线程，不销毁线程
	 * 
	 * @param suspend
	 *            true 暂停线程 ,false 恢复线程
	 */
	public void setSuspend(boolean suspend) {
		// Only resuming needs a notify; a pause is picked up the next time the copy loop checks
		// suspend under control.
		this.suspend = suspend;
		if (!suspend) {
			synchronized (control) {
				control.notify();
			}
		}
	}
	/**
	 * 取消下载
	 * 
	 */
	public void cancel() {
		// cancel(true) interrupts the worker, which the copy loop sees through interrupted() or an
		// interrupted wait and turns into InterruptDownloadException.
		if ((future != null)) {
			futureList.remove(future);
			if (!future.isCancelled())
				future.cancel(true);
		}
	}
	
	@Override
	public void run() {
		boolean deleteErrorFlag = false;
		try {
			// HTTPS connections take their socket factory and hostname verifier from the app's
			// TrustManager class; plain HTTP uses the default connection.
			if (URLUtil.isHttpsUrl(url.toString())) {
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setSSLSocketFactory(TrustManager.getSSLSocketFactory());
				https.setHostnameVerifier(TrustManager.getHostnameVerifier());
				conn = https;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.connect();
			int length = conn.getContentLength();
			totalLength = length;
			if (callback != null) {
				// Reports the header length (getContentLength gives -1 when unknown) while
				// totalFinish is still 0, before any body is read.
				callback.onDownloading(totalLength, totalFinish);
			}
			int responseCode = conn.getResponseCode();
			LogUtil.d(TAG, "responseCode=" + responseCode + " url="+url.toString());
			// Only a 302 is handled here, and for one hop; the new connection's code then goes
			// through the same 2xx check below, so any other status after the redirect ends as a
			// failure.
			if (responseCode == 302) {
				String newDownloadUrl = conn.getHeaderField("Location");
				url = new URL(newDownloadUrl);
				if(URLUtil.isNetworkUrl(newDownloadUrl)){
					conn.disconnect();
					if (URLUtil.isHttpsUrl(newDownloadUrl)) {
						HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
						https.setSSLSocketFactory(TrustManager.getSSLSocketFactory());
						https.setHostnameVerifier(TrustManager.getHostnameVerifier());
						conn = https;
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					// The redirected connection uses the same timeouts.
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.connect();
					length = conn.getContentLength();
					totalLength = length;
					responseCode = conn.getResponseCode();
				}
			}
			if(responseCode >= 200 && responseCode < 300) {//请求成功
				File parent = dataFile.getParentFile();
				if(parent != null && !parent.exists()){
					parent.mkdirs();
				}
				InputStream is = conn.getInputStream();
				fos = new FileOutputStream(dataFile);
				byte[] temp = new byte[1024 * 10];
				int bytesRead = 0;
				totalFinish = 0;
				// Copies in 10 KB chunks; before writing a chunk it checks for interruption,
				// blocks on control while suspended, then stops if isStop was set.
				while((bytesRead = is.read(temp)) != -1) {
					if (interrupted()) {
						throw new InterruptDownloadException("用户取消下载线程");

					}
					synchronized (control) {
						if (suspend) {
							try {
								control.wait();// wait()会释放CPU,并释放锁
							} catch (InterruptedException e) {
								throw new InterruptDownloadException("用户取消下载线程");
							}
						}
					}
					if (isStop){
						// Returning here sends no callback; the finally block still disconnects
						// and closes the file, but deleteErrorFlag stays false, so the partial
						// file is kept.
						return;
					}
					fos.write(temp,0,bytesRead);
					totalFinish += bytesRead;
					failureFlag = true;
					if (callback != null) {
						// onStart fires after every chunk, not once, and passes only the total
						// length.
						callback.onStart(totalLength);
					}
				}
				// A 2xx response with an empty body counts as a failure (code 5), and the empty
				// file is deleted in finally.
				if(totalFinish > 0){//表示下载成功
					if(callback != null){
						callback.onSuccess(dataFile);
					}
				}else{//表示下载失败
					deleteErrorFlag = true;
					failureFlag = true;
					LogUtil.d(TAG, "totalFinish--:"+totalFinish);
					onDownLoadFail(5, "网络错误");

				}
			}else{//下载失败
				failureFlag = true;
				deleteErrorFlag = true;
				LogUtil.d(TAG, "responseCode-e:"+responseCode);
				onDownLoadFail(5, "网络错误");
				
			}
		} catch (IOException e) {
			failureFlag = true;
			deleteErrorFlag = true;
			LogUtil.d(TAG, "IOException:"+(e == null?"":e.toString()));
			// An interrupted blocking read surfaces as InterruptedIOException, matched here by its
			// text, and is reported as a cancel (code 1); other IO errors report code 0.
			if(e != null && e.toString().contains("java.io.InterruptedIOException")){
				onDownLoadFail(1, "取消下载");//取消下载
				return;
			}
			onDownLoadFail(0, "文件未找到");//找不到文件
		}catch(InterruptDownloadException ee){
			failureFlag = true;
			deleteErrorFlag = true;
			LogUtil.d(TAG, "InterruptDownloadException:"+(ee == null?"":ee.toString()));
			onDownLoadFail(1, "取消下载");//取消下载
		}catch (Exception e) {
			failureFlag = true;
			deleteErrorFlag = true;
			LogUtil.d(TAG, "IOException:"+(e == null?"":e.toString()));
			onDownLoadFail(0, "文件未找到");//找不到文件
		}finally{
			if (conn != null) {
				conn.disconnect();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos = null;
			}
			
			// Removes this task's Future from the shared list whether the run succeeded, failed or
			// was stopped.
			synchronized (futureList) {
				if (futureList.contains(future)) {
					LogUtil.d(TAG,"联网线程执行完毕，移除联网线程的future");
					futureList.remove(future);
				}
			}
			if(deleteErrorFlag){
				if(dataFile != null && dataFile.exists()){
					dataFile.delete();
				}
			}
		}
	}
	
	private void onDownLoadFail(int errorCode,String errorMsg){
		// Clearing the flag before the callback stops a second failure report in the same run
		// unless the flag is raised again.
		if(callback != null && failureFlag){
			failureFlag = false;
			callback.onFailure(errorCode,errorMsg);
		}
	}
}
