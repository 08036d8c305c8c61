/*
 * Uploads one file as a multipart form request built from one entry of the apply response: fileKey
 * names the file part, "parameters" become string parts, and the method and url come from
 * FileModel. The status code, headers and body go to parseUploadResponse, and getResponse later
 * packs them into the JSON that FilesUploadTask sends with the completion request.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import android.text.TextUtils;
import android.util.Log;

import com.pelnoren.chunk.app.utils.JsonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class Form extends FileModel {

	private String fileKey;
	private JSONObject param;
	private ContentType type;

	Form(JSONObject jsonObject, String path, ContentType type, OnWriteStreamListener listener) {
		super(jsonObject, path, listener);

		fileKey = JsonUtils.getString(jsonObject, "fileKey");
		param = JsonUtils.getJSONObject(jsonObject, "parameters");
		this.type = type;
	}

	/**
	 * Returns fileNotExist for an empty path, a missing file or a directory, requestMethodeError
	 * when no request could be built, uploadException for any exception, and success otherwise;
	 * the status code is not checked here but passed on to parseUploadResponse.
	 */
	@Override
	OnUploadListener.UploadCodeEnum upload() {

		if (TextUtils.isEmpty(filepath)) {
			return OnUploadListener.UploadCodeEnum.fileNotExist;
		}
		File file = new File(filepath);
		if (!file.exists() || file.isDirectory()) {
			return OnUploadListener.UploadCodeEnum.fileNotExist;
		}

		HttpClient client = null;
		HttpEntityEnclosingRequestBase httpRequest = null;
		try {
			httpRequest = getHttpRequest(file);
			
			if (null == httpRequest) {
				return OnUploadListener.UploadCodeEnum.requestMethodeError;
			}
			client = new DefaultHttpClient();

			HttpResponse httpResponse = client.execute(httpRequest);
			HttpEntity resEntity = httpResponse.getEntity();
			
			String result = null;
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Header[] headers = httpResponse.getAllHeaders();
			if (null != resEntity) {
				result = EntityUtils.toString(resEntity);
			}
			parseUploadResponse(headers, result, statusCode);
			
		} catch (Exception e) {
			return OnUploadListener.UploadCodeEnum.uploadException;
		} finally {
			// Runs on every exit path, releasing the request and the client's connections; an
			// unsupported abort is only logged.
			try {
				if (httpRequest != null) {
					httpRequest.abort();
				}
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			} catch (UnsupportedOperationException ex) {
				Log.d("", "request abort exception " + ex.toString());
			}
		}

		return OnUploadListener.UploadCodeEnum.success;
	}

	@Override
	JSONObject getResponse() {

		// Produces {"mode":"form","filename":…,"response":{"code":…,"body":…,"headers":…}} from
		// the values stored by parseUploadResponse.
		JSONObject response = JsonUtils.buildJsonObject("mode", "form");
		response = JsonUtils.buildJsonObject(response, "filename", filename);
		JSONObject bodyResponse = JsonUtils.buildJsonObject("code", Integer.valueOf(code));
		bodyResponse = JsonUtils.buildJsonObject(bodyResponse, "body", body);
		bodyResponse = JsonUtils.buildJsonObject(bodyResponse, "headers", resultHeaders);
		response = JsonUtils.buildJsonObject(response, "response", bodyResponse);

		return response;
	}

	/**
	 * Returns null, reported as requestMethodeError, when the method is empty or neither POST nor
	 * PUT, when parameters are missing, or when a parameter cannot be encoded.
	 */
	private HttpEntityEnclosingRequestBase getHttpRequest(File file) {

		HttpEntityEnclosingRequestBase request = null;
		if (TextUtils.isEmpty(method)) {
			return request;
		}
		if (method.equalsIgnoreCase("post")) {
			request = new HttpPost(url);
		} else if (method.equalsIgnoreCase("put")) {

			request = new HttpPut(url);
		} else {
			return null;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (null == param) {
			return null;
		}
		Iterator<String> iterator = param.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			nameValuePairs.add(new BasicNameValuePair(key, JsonUtils.getString(param, key)));
		}
		// The boundary in this header must match the one given to the entity below, or the server
		// cannot split the parts.
		request.setHeader("Content-Type", "multipart/form-data; boundary=9431149156168"); 
		
		// The entity gets the write listener so written bytes can drive FilesUploadTask's
		// progress.
		McMultipartEntity reqEntity = new McMultipartEntity(
			    HttpMultipartMode.BROWSER_COMPATIBLE,"9431149156168",  Charset.forName("utf-8"), mOnWriteStreamListener);

		if (null != nameValuePairs) {
			
			String key = null, value = null;
			for (NameValuePair nameValuePair : nameValuePairs) {
				 // 得到参数名 
				key = nameValuePair.getName(); 
				// 得到参数值 
				value = nameValuePair.getValue();  
				
				try {
					reqEntity.addPart(key, new StringBody(value));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();

					return null;
				}

			}
		}

		// The file part goes last, after all string parts, and uses the content type passed in
		// from the task.
		reqEntity.addPart(fileKey, new FileBody(file, type.value));
		
		request.setEntity(reqEntity);

		return request;
	}

}
