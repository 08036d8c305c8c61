/*
 * Runs a multi-file upload on its own worker thread in three phases: an apply request that returns
 * a transaction id and per-file instructions, one upload per FileModel, and a completion request
 * that reports every file's response. Each network call is posted to the UI thread through Task,
 * and the worker blocks on this object's monitor until the request callback stores its JSON in
 * tempResult and calls notify. Start, progress, success, failure, cancel and finish are posted as
 * Task messages to taskHandler, which forwards them on the UI thread to the listeners and
 * EventProxy. Subclasses supply the files, file info, total size, path lookup and final result
 * parsing.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class FilesUploadTask<ARG, RESULT> {
	/**
	 * Message codes sent through Task to taskHandler; each selects one case of its switch.
	 */
	private static final int HANDER_CANCEL = 106;
	private static final int HANDER_START = 101;
	private static final int HANDER_FINISH = 105;
	private static final int HANDER_FAIL = 103;
	private static final int HANDER_PROGRESS = 102;
	private static final int HANDER_SUCCESS = 104;
	/**
	 * After the apply step progress jumps to 5, and the last 5 points are kept for the completion
	 * step, so file bytes fill the band from 5 to 95.
	 */
	private static final int PROGRESS_APPLY = 5;
	private static final int PROGRESS_COMPLETE = 5;
	protected Context context;

	protected ARG argument;
	protected long id;
	/**
	 * Written by cancel on the caller's thread and read by the worker and the write listener, so
	 * it must be volatile to be seen across threads.
	 */
	private volatile boolean isCanceled;
	private Thread uploadThread;
	private boolean isCompleteUploadResult;
	private boolean isApplyComplete;
	private int errno = 0;

	/**
	 * 图片、请求秘钥类型、视频等上传类型
	 */
	protected BucketEnum bucketEnum;

	/**
	 * 页头文件类型
	 */
	private FileModel.ContentType contentType;

	/**
	 * 文件上传列表
	 */
	protected ArrayList<FileModel> uploadList = new ArrayList<FileModel>();

	protected OnUploadListener<ARG, RESULT> onUploadListener;
	protected FilesUploadTask.OnFinishListener onFinishListener;

	protected long totalSize;
	protected long currentSize;
	/** Largest file, in bytes, a subclass accepts for upload; no limit unless a subclass sets one. */
	protected long maxSize = Long.MAX_VALUE;
	protected String transactionId;
	protected RESULT result;
	/**
	 * Hand-off slot between the UI-thread request callbacks and the waiting worker; apply and
	 * complete both use it, guarded by this object's monitor.
	 */
	private JSONObject tempResult;

	private long stepSize;
	private long currentStep;
	private int currentProgress;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param argument
	 *            上传的参数
	 * @param bucketEnumType
	 *            上传的bucket类型
	 */
	public FilesUploadTask(Context context, ARG argument, int bucketEnumType, FileModel.ContentType type, OnUploadListener<ARG, RESULT> onUploadListener, OnFinishListener onFinishListener) {
		this.context = context;
		this.argument = argument;
		this.onUploadListener = onUploadListener;
		this.onFinishListener = onFinishListener;
		this.contentType = type;
		// An out-of-range type leaves bucketEnum null, which later makes applyUpload fail.
		bucketEnum = BucketEnum.look(bucketEnumType);
	}
	

	protected void setCurrentProgress(int result) {
		this.currentProgress = result;
	}

	protected int getCurrentProgress() {
		return this.currentProgress;
	}

	/**
	 * 
	 * 开启文件线程
	 * 
	 * 
	 */
	protected synchronized void start(String url) {
		// The null check under the lock means repeated calls do nothing while a worker exists;
		// cancel clears the field, so a later call would start a new thread.
		if (null == uploadThread) {

			uploadLogic uploadRunnable = new uploadLogic(url);
			uploadThread = new Thread(uploadRunnable, FilesUploadTask.class.getSimpleName());

			uploadThread.start();
		}
	}

	protected void onStart() {

	}

	/**
	 * Stops the worker like cancel, but reports networkError through the fail path instead of
	 * canceled; the interrupt also wakes a worker blocked in checkApplyResult or
	 * checkCompleteResult, which then returns false.
	 */
	protected synchronized void cancelToShowRetry() {
		if (uploadThread != null) {
			isCanceled = true;
			uploadThread.interrupt();
			uploadThread = null;
		}
		onError();
		new Task(HANDER_FAIL, taskHandler, OnUploadListener.UploadCodeEnum.networkError).postToUI();

	}

	protected synchronized void cancel() {

		if (uploadThread != null) {
			isCanceled = true;
			uploadThread.interrupt();
			uploadThread = null;
		}
		onCancel();
		new Task(HANDER_CANCEL, taskHandler, OnUploadListener.UploadCodeEnum.canceled).postToUI();
	}

	protected void onCancel() {

	}

	protected void onComplete() {

	}

	protected void onError() {

	}

	/**
	 * Worker body: apply, then upload each file in order, then complete, posting a message after
	 * each step; any failure posts HANDER_FAIL and skips the later steps.
	 */
	class uploadLogic implements Runnable {
		String url = "";

		public uploadLogic(String url) {
			super();
			this.url = url;
		}

		@Override
		public void run() {
			onStart();
			new Task(HANDER_START, taskHandler).postToUI();
			// A size of zero or less ends the run at once with fileNotExist.
			totalSize = calculateFileSize();

			if (totalSize > 0L) {
				// One step is about one percentage point of the 90-point upload band; below 90
				// bytes the step is 0 and every write posts progress.
				stepSize = totalSize / 90L;
				String files = getFiles();
				String filesInfo = getFilesInfo();

				boolean isApplySuccess = applyUpload(files, filesInfo, url);

				boolean isFailed = false;
				if (isApplySuccess) {
					// If cancel arrived while the apply request was pending, nothing more is
					// posted here, since cancel already posted its own message.
					if (!isCanceled) {

						new Task(HANDER_PROGRESS, taskHandler, PROGRESS_APPLY).postToUI();

						for (FileModel fileModel : uploadList) {
							OnUploadListener.UploadCodeEnum uploadCodeEnum = fileModel.upload();
							if (uploadCodeEnum != OnUploadListener.UploadCodeEnum.success) {

								onError();
								isFailed = true;
								new Task(HANDER_FAIL, taskHandler, uploadCodeEnum).postToUI();

								break;
							} else {
								// Cancel is only checked between files; a file already uploading
								// runs to its end.
								if (isCanceled) {
									isFailed = true;
									break;
								}
							}

						}

						if (!isFailed && !isCanceled) {
							// Posts 95 before the completion request; 100 is posted only once it
							// succeeds.
							new Task(HANDER_PROGRESS, taskHandler, 100 - PROGRESS_COMPLETE).postToUI();
							String uploadResponse = getUploadResponse();
							boolean isUploadCompleteSucess = complete(uploadResponse, url);
							if (isUploadCompleteSucess) {
								new Task(HANDER_PROGRESS, taskHandler, 100).postToUI();
								onComplete();
								new Task(HANDER_SUCCESS, taskHandler, result).postToUI();
							} else {
								onError();
								new Task(HANDER_FAIL, taskHandler, OnUploadListener.UploadCodeEnum.completeFail).postToUI();
							}
						}
					}

				} else {

					// Apply failures with an error number of 2000 or more are reported as canceled
					// rather than applyFail; errno is then reset for the next run.
					if (errno >= 2000) {
						onCancel();
						new Task(HANDER_FAIL, taskHandler, OnUploadListener.UploadCodeEnum.canceled).postToUI();
					} else {
						onError();
						new Task(HANDER_FAIL, taskHandler, OnUploadListener.UploadCodeEnum.applyFail).postToUI();
					}
					errno = 0;

				}

			} else {
				onError();
				new Task(HANDER_FAIL, taskHandler, OnUploadListener.UploadCodeEnum.fileNotExist).postToUI();
			}


			// Finish is not posted after a cancel, so onFinishListener is not called on that path.
			if (!isCanceled) {
				new Task(HANDER_FINISH, taskHandler).postToUI();
			}
		}
	}

	/**
	 * Runs on the UI thread. Both cancel and fail clear onUploadListener after the first call, so
	 * the listener gets at most one error and later messages reach only EventProxy.
	 */
	private ITaskHandler taskHandler = new ITaskHandler() {

		@Override
		public void handler(Task task, int what, Object[] objs) {
			switch (what) {

				case HANDER_CANCEL:
					if (onUploadListener != null) {
						onUploadListener.onError(argument, (OnUploadListener.UploadCodeEnum) objs[0]);
						onUploadListener = null;
					}
					EventProxy.notifyEvent(3, id, argument, objs[0]);
					break;
				case HANDER_START:

					if (onUploadListener != null)
						onUploadListener.onStart(argument);
					EventProxy.notifyEvent(2, id, argument);
					break;
				case HANDER_PROGRESS:
					// Stored so getCurrentProgress returns the last percentage the listener saw.
					setCurrentProgress((Integer) objs[0]);
					if (onUploadListener != null)
						onUploadListener.onPercentChange(argument, (Integer) objs[0]);
					EventProxy.notifyEvent(4, id, argument, objs[0]);
					break;
				case HANDER_SUCCESS:

					if (onUploadListener != null)
						onUploadListener.onComplete(argument, result);
					EventProxy.notifyEvent(5, id, argument);
					break;
				case HANDER_FAIL:
					if (onUploadListener != null) {
						onUploadListener.onError(argument, (OnUploadListener.UploadCodeEnum) objs[0]);
						onUploadListener = null;
					}
					EventProxy.notifyEvent(3, id, argument, objs[0]);
					break;
				case HANDER_FINISH:
					if (null != onFinishListener)
						onFinishListener.onFinish(FilesUploadTask.this);
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Returns true when the "files" array is non-empty; entries whose mode is "form" become Form
	 * and "block" become Blocks, while other modes are skipped yet still count toward a true
	 * result.
	 */
	protected boolean parseApplyResponse(JSONObject jsonObject) {

		boolean effecit = false;
		if (jsonObject != null) {
			transactionId = JsonUtils.getString(jsonObject, "transactionId");
			JSONArray fileArrayjsonArray = JsonUtils.getJSONArray(jsonObject, "files");
			ArrayList<JSONObject> list = JsonUtils.getJsonObjectList(fileArrayjsonArray);
			effecit = !list.isEmpty();
			FileModel form;
			for (JSONObject fileJsonObject : list) {

				String mode = JsonUtils.getString(fileJsonObject, "mode");
				String filename = JsonUtils.getString(fileJsonObject, "filename");
				if (mode.equalsIgnoreCase("form")) {
					form = new Form(fileJsonObject, getPathByName(filename), contentType, onWriteStreamListener);
					uploadList.add(form);
				} else if (mode.equalsIgnoreCase("block")) {
					Blocks block = new Blocks(fileJsonObject, getPathByName(filename), onWriteStreamListener);
					uploadList.add(block);
				}
			}
		}

		return effecit;

	}

	protected abstract RESULT parseCompleteResult(JSONObject jsonObject);

	/**
	 * 拼装上传的请求对象 {@link com.pelnoren.chunk.app.tools.fileupload.FileModel }
	 */
	protected abstract String getFiles();

	public String getToken() {
		return UserToken.get();
	}

	/**
	 * Requires non-empty files and a known bucket; the CHORUSBEAT, SONG, FEED and PLAYLISTCOVER
	 * buckets also need filesInfo. The POST is sent from the UI thread while this worker waits for
	 * its callback.
	 */
	private boolean applyUpload(final String files, final String filesInfo, final String url) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(files) && null != bucketEnum) {
			if (bucketEnum == BucketEnum.CHORUSBEAT || bucketEnum == BucketEnum.SONG || bucketEnum == BucketEnum.FEED || bucketEnum == BucketEnum.PLAYLISTCOVER) {
				if (TextUtils.isEmpty(filesInfo)) {
					return false;
				}
			}
		} else {
			return false;
		}


		// The Task only carries the request onto the UI thread; the handler never reads its what
		// value.
		new Task(1, new ITaskHandler() {
			@Override
			public void handler(Task task, int what, Object[] objs) {
				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("bucket", bucketEnum.getBucket());
				tempMap.put("files", files);
				if (!TextUtils.isEmpty(filesInfo)) {
					tempMap.put("filesInfo", filesInfo);
				}
				new HttpRequestBuilder(context).interfaceName(url)
						.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
						.httpMethodEnum(HttpMethodEnum.POST)
						.param(tempMap).setToken(getToken())
						.httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {

							@Override
							public void onResponseSuccess(JSONObject jsonObject) {
								setApplyResult(jsonObject);
								LogUtil.d("上传头像", "jsonObject->" + jsonObject.toString());
							}
						}).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {

					@Override
					public void onError(int errno, String errMsg) {
						FilesUploadTask.this.errno = errno;
						setApplyResult(null);
						LogUtil.d("上传头像", "errMsg->" + errMsg + "; errno-->" + errno);
					}
				}).build().execute();
			}
		}).postToUI();

		// Blocks until setApplyResult runs from either the success or the failure callback; an
		// interrupt from cancel returns false here.
		try {
			checkApplyResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return isSuccess;
		}
		isSuccess = parseApplyResponse(tempResult);
		// Cleared so the completion step starts from an empty slot.
		tempResult = null;

		return isSuccess;
	}

	/**
	 * Needs the transactionId set by a successful apply and a non-empty upload report; sends them
	 * with DELETE and succeeds when parseCompleteResult returns a non-null result.
	 */
	private boolean complete(final String uploadResponse, final String url) {
		boolean isSuccess = false;
		if (TextUtils.isEmpty(uploadResponse) || TextUtils.isEmpty(transactionId)) {
			return isSuccess;
		}


		new Task(1, new ITaskHandler() {

			@Override
			public void handler(Task task, int what, Object[] objs) {
				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("transactionId", transactionId);
				tempMap.put("uploadResponse", uploadResponse);
				LogUtil.d("上传头像", "transactionId-->" + transactionId + "; uploadResponse-->" + uploadResponse);
				new HttpRequestBuilder(context).interfaceName(url)
						.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
						.httpMethodEnum(HttpMethodEnum.DELETE)
						.param(tempMap).setToken(getToken())
						.httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {

							@Override
							public void onResponseSuccess(JSONObject jsonObject) {
								setComleteUploadResult(jsonObject);
								LogUtil.d("上传头像", "jsonObject111-jsonObject->" + jsonObject.toString());
							}
						}).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {

					@Override
					public void onError(int errno, String errMsg) {
						setComleteUploadResult(null);
						LogUtil.d("上传头像", "jsonObject111-errMsg->" + errMsg);
					}
				}).build().execute();
			}
		}).postToUI();

		try {
			checkCompleteResult();
		} catch (InterruptedException e) {
			e.printStackTrace();

			return isSuccess;
		}
		result = parseCompleteResult(tempResult);
		isSuccess = result == null ? false : true;

		return isSuccess;
	}

	/**
	 * Setting the flag before notify lets a late-arriving worker skip the wait, so the wake-up is
	 * not lost if the callback runs first.
	 */
	private synchronized void setApplyResult(JSONObject jsonObject) {
		this.isApplyComplete = true;
		this.tempResult = jsonObject;
		notify();
	}

	private synchronized void checkApplyResult() throws InterruptedException {
		if (!this.isApplyComplete) {
			wait();
		}
	}

	private synchronized void setComleteUploadResult(JSONObject jsonObject) {
		this.isCompleteUploadResult = true;
		this.tempResult = jsonObject;
		notify();
	}

	private synchronized void checkCompleteResult() throws InterruptedException {
		if (!this.isCompleteUploadResult) {
			wait();
		}
	}

	protected abstract String getFilesInfo();

	/**
	 * 根据文件名获取文件路径
	 * 
	 * @param name
	 * @return
	 */
	protected abstract String getPathByName(String name);

	protected abstract long calculateFileSize();

	/**
	 * Builds a JSON array of each FileModel's getResponse, in uploadList order, for the completion
	 * request.
	 */
	protected String getUploadResponse() {
		JSONArray jsonArray = new JSONArray();
		for (FileModel model : uploadList) {
			jsonArray.put(model.getResponse());
		}
		return jsonArray.toString();
	}

	/**
	 * Called by the file models as bytes are written. Example: totalSize 900 gives stepSize 10;
	 * after 450 bytes progress is 5 + 90 * 450 / 900 = 50.
	 */
	private OnWriteStreamListener onWriteStreamListener = new OnWriteStreamListener() {

		@Override
		public void onWriteStream(int bytes) {

			if (!isCanceled) {

				FilesUploadTask.this.currentSize += bytes;
				currentStep += bytes;
				if (currentStep >= stepSize) {
					currentStep = 0;
					// The product is computed in long before dividing, so large sizes do not
					// overflow int.
					new Task(HANDER_PROGRESS, taskHandler, (int) (PROGRESS_APPLY + 90 * currentSize / totalSize))
							.postToUI();
				}
			}
		}
	};

	/**
	 * Returns false for null; otherwise compares with this task's argument using equals.
	 */
	public boolean equalArgument(Object argument) {
		return null != argument && argument.equals(this.argument);
	}

	enum BucketEnum {
		AVATAR("portrait"),
		CHORUSBEAT("chorusBeat"),
		SONG("song"),
		FEED("feed"),
		CIRCLECOVER("circleCover"),
		PLAYLISTCOVER("playlistCover"),
		ROOMCOVER("roomCover"),
		PHOTOS("photos");

		private String bucket;

		private BucketEnum(String bucket) {
			this.bucket = bucket;
		}

		/**
		 * bucket 名称
		 * 
		 * @return
		 */
		public String getBucket() {
			return bucket;
		}

		/**
		 * Maps a position to the constant declared there: 0 gives AVATAR, 7 gives PHOTOS, and a
		 * negative value or 8 or more gives null.
		 */
		public static BucketEnum look(int pos) {
			BucketEnum backValue = null;
			BucketEnum[] values = BucketEnum.values();
			if (null != values && pos >= 0 && pos < values.length) {
				backValue = values[pos];
			}
			return backValue;
		}
	}

	/**
	 * Called on the UI thread once a run ends without cancel, whether it succeeded or failed.
	 */
	static interface OnFinishListener {
		void onFinish(FilesUploadTask<?, ?> task);
	}
}
