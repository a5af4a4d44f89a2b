/*
 * Runs one HTTP POST as a Runnable: fields collected with addParam are sent form-encoded to url,
 * and the response body and status are kept on the task. run() marks the task running, reports an
 * executing state, calls doRequest, then reports the final state. Each report goes through
 * notifyManager, which reaches the TaskManager only while the task is running and a manager is
 * set. stopRequest clears the manager references and sets isReqStop, so a later run() returns at
 * once. getBundle and the Bundle constructor share one set of keys, so a task can be written out
 * and rebuilt.
 */
package com.brisato.network;

import android.os.Bundle;
import android.os.SystemClock;

import com.brisato.common.Logger;
import com.brisato.core.service.manager.Marker;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkTask implements Runnable {
	/**
	 * HTTP status of the last request. It is -1 before any request, when the preconditions in
	 * doRequest fail, or on an unexpected exception. The values 900 to 903 are set for
	 * client-protocol, connect-timeout, interrupted-I/O and other I/O exceptions.
	 */
	private int webStatus = -1;
	/** 唯一任务编号 */
	public int taskId = -1;
	/** 任务是否正在执行 */
	public volatile boolean running = false;
	/** 任务状态 */
	public int state = 10;
	public String token = null;
	public String verify = null;
	/** 任务队列管理器*/
	protected TaskManager taskManager;

	public boolean isContinQueue=false;
	/**
	 * Set only by stopRequest or a restored Bundle, and never cleared here. run() and isRunning
	 * check it, and the download copy loop checks it after every read.
	 */
	public volatile boolean isReqStop=false;
	protected Marker serviceManager;

	public String url;
	private String webContent;
	public Object attach;
	private String jsonStr;
	/**
	 * Form fields for the POST. A HashMap does not keep insertion order, so fields go into the
	 * body in the map's iteration order. The field can become null after the Bundle constructor.
	 */
	private Map<String, String> jsonKey = new HashMap<String, String>();

	public NetworkTask(int taskId) {
		this.taskId = taskId;
	}

	public NetworkTask(int taskId, String url) {
		this.taskId = taskId;
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public NetworkTask(Bundle b) {
		url = b.getString("url");
		jsonStr = b.getString("json_str");
		// Unchecked cast of whatever was stored under json_key. If the bundle holds none, jsonKey
		// becomes null, and addParam or run() later creates a fresh map.
		jsonKey = (Map<String, String>) b.getSerializable("json_key");
		webContent = b.getString("web_content");
		token = b.getString("token");
		// getInt gives 0 for a missing state key. taskId and webStatus pass -1 as the default so
		// that they match the field initialisers.
		state = b.getInt("state");
		verify = b.getString("verify");
		taskId = b.getInt("task_id", -1);
		webStatus = b.getInt("web_status", -1);
		running = b.getBoolean("is_run");
		isContinQueue = b.getBoolean("is_contin_queue");
		isReqStop = b.getBoolean("is_req_stop");
	}

	/**
	 * Parameters are copied into a new Hashtable, so a later addParam on the copy leaves the
	 * source unchanged. If the source map is null, the copy keeps the empty HashMap from the field
	 * initialiser. taskManager and serviceManager are not copied, so the copy reports nowhere
	 * until setTaskManager is called.
	 */
	public NetworkTask(NetworkTask task) {
		this.taskId = task.taskId;
		this.url = task.url;
		if (task.jsonStr != null) {
			this.jsonStr = task.jsonStr;
		}

		if (task.jsonKey != null) {
			this.jsonKey =  new Hashtable<String, String>();
			if (task.jsonKey != null) {
				if (task.jsonKey.size() > 0) {
					this.jsonKey.putAll(task.jsonKey);
				}
			}
		}
		this.state = task.state;
		this.running = task.running;
		this.webContent = task.webContent;
		this.webStatus = task.webStatus;
		this.attach = task.attach;
		this.token = task.token;
		this.isContinQueue = task.isContinQueue;
		this.isReqStop = task.isReqStop;
	}

	/**
	 * @description: 请求接口方法。
	 */
	private boolean doRequest() {
		// The request requires running to be true, which run() sets just before calling this.
		if (null == url || null == jsonKey || !running) {
			webStatus = -1;
			state = DOWNLOAD_STATE_FAILED;
			return false;
		}
		// State is preset to failed and webContent is cleared, so any exception leaves a failed
		// result. Only the success branch at the end sets state to 0.
		state = DOWNLOAD_STATE_FAILED;
		webContent = null;

		Logger.logError("NetworkTask", "URL: "+url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Iterator<String> iterator = jsonKey.keySet().iterator();
		String key = null;
		NameValuePair pair = null;
		String value;
		while (iterator.hasNext()) {
			key = iterator.next();
			value = jsonKey.get(key);
			pair = new BasicNameValuePair(key, value);
			params.add(pair);
			Logger.logError("NetworkTask", key+"|"+value);
		}
		Logger.logError("NetworkTask", "jsonKey : "+jsonKey.toString());
		try {
			// Fields are encoded as UTF-8 form data. If the encoding exception is caught, the
			// request goes out with no body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			/* 请求HttpClient，取得HttpResponse */

			httpClient.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 10000);
			// Both the read timeout and the connect timeout are 10000 ms, so a stalled server ends
			// in the 901, 902 or 903 branch.
			httpClient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);

			HttpResponse httpResponse = httpClient.execute(httpRequest);

			int scode = httpResponse.getStatusLine().getStatusCode();

			HttpEntity entity;
			/* 读返回数据 */
			entity = httpResponse.getEntity();
			if (entity != null) {
				// The body is read before the status check so that error bodies can be logged. It
				// is discarded below whenever the status is not 200.
				webContent = EntityUtils.toString(entity);
				if (null != webContent)
					Logger.logError("NetworkTask", "res content: "+webContent);
			}

			// Every branch stores scode unchanged, and only 200 counts as success in the check
			// below.
			if(scode == 200){
				/* 判断是否返回正确 */
				webStatus = scode;
			}else if (scode == 404){
				webStatus = 404;
			}else if (scode == 500){
				webStatus = 500;
			}else{
				webStatus = scode;
			}

		} catch (ClientProtocolException e) {
			webStatus = 900;
		} catch (ConnectTimeoutException e) {
			webStatus = 901;
		} catch (InterruptedIOException e1) {
			webStatus = 902;
		} catch (IOException e1) {
			webStatus = 903;
		} catch (Exception e) {
			webStatus = -1;
		}
		// A new DefaultHttpClient is made for each request, so its connection manager is shut down
		// after every attempt, whether it succeeded or failed.
		httpClient.getConnectionManager().shutdown();

		Logger.logError("server connect error", webStatus + "");
		/* 判断操作是否成功 */
		if (webStatus != 200) {
			if (null != webContent)
				Logger.logError("NetworkTask", "Network Error: "+webContent);
			// Callers of getWebContent see null for any non-200 result.
			webContent = null;
			state = DOWNLOAD_STATE_FAILED;
			return false;
		} else {
			state = 0;
			return true;
		}
	}

	public void setTaskManager(TaskManager taskManager) {
		this.taskManager = taskManager;
	}

	/**
	 * 添加httpost请求字段
	 *
	 * @param key 字段名
	 * @param value 字段名key对应的value值
	 */
	public final void addParam(String key, String value) {
		// jsonKey may be null after a Bundle restore. A Hashtable throws NullPointerException on a
		// null key, and null values are stored as "" so they are sent as empty fields.
		if (jsonKey == null) {
			this.jsonKey = new Hashtable<String, String>();
		}
		if(value == null){
			value = "";
		}
		this.jsonKey.put(key, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NetworkTask other = (NetworkTask) obj;
		// Tasks are equal when taskId matches and token matches, with two null tokens counting as
		// a match. url, parameters and state play no part, and hashCode uses the same two fields.
		if (taskId != other.taskId)
			return false;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		return true;
	}

	/**
	 * 获取httpost请求字段值
	 *
	 * @param key
	 * @return value 字段名key对应的value值
	 */
	public final String getParam(String key) {
		return jsonKey == null?null:jsonKey.get(key);
	}

	public Bundle getBundle() {
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("json_str", jsonStr);
		// The map is copied into a new HashMap, so later addParam calls do not change what the
		// bundle holds.
		b.putSerializable("json_key", jsonKey == null ? null : new HashMap<String, String>(jsonKey));
		b.putString("web_content", webContent);
		b.putString("token", token);
		b.putInt("state", state);
		b.putString("verify", verify);
		b.putInt("task_id", taskId);
		b.putInt("web_status", webStatus);
		b.putBoolean("is_run", running);
		b.putBoolean("is_contin_queue", isContinQueue);
		b.putBoolean("is_req_stop", isReqStop);
		return b;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: with taskId 3 and a null token, the result is 31*(31*1+3)+0 = 1054.
		result = prime * result + taskId;
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		return result;
	}

	public final String getWebContent() {
		return webContent;
	}

	public final boolean isRunning(){
		// Returns true only after run() has begun and before any stop request.
		return running && !isReqStop;
	}

	/**
	 * 请求停止任务
	 */
	public void stopRequest() {
		Logger.logError("NetworkTask", "Network Task REQ STOP");
		// Clearing the manager references and running means no later notifyManager call reaches a
		// manager, even while a request is still in flight.
		taskManager = null;
		serviceManager = null;
		running = false;
		isReqStop = true;
	}

	protected void notifyManager() {
		Logger.logError("NET_TEST", "send message: "+taskId+" state: "+state);
		// Reports are dropped unless run() has set running and no stop has cleared it.
		if(!running){
			return;
		}
		if(taskManager == null){
			return;
		}
		taskManager.onTaskStateChanged(this);
	}

	@Override
	public void run() {
		// Once a stop has been requested, the task cannot be started again.
		if(isReqStop){
			Logger.logWarn("NetworkTask", "HAS REQ STOP");
			return;
		}

		// running must be true before doRequest, whose precondition checks it, and before
		// notifyManager, which otherwise drops the report.
		running = true;
		if (url == null) {
			state = DOWNLOAD_STATE_FAILED;
			notifyManager();
			return;
		}
		state = DOWNLOAD_STATE_EXE;
		notifyManager();
		// A null map, which is possible after a Bundle restore, is replaced so the null check in
		// doRequest passes. The request is then sent with an empty body.
		if (jsonKey == null) {
			jsonKey = new HashMap<String, String>();
		}

		long beginTime = SystemClock.uptimeMillis();
		doRequest();
		Logger.logDebug("NetWorkTask", "EXE TIME: " + (SystemClock.uptimeMillis() - beginTime)+" STATUS: "+webStatus);
		Logger.logInfo("NetWorkTask", "WEB RES: "+webContent);

		// The final report carries state 0 or -1 together with webStatus and webContent.
		notifyManager();

	}

	/**
	 * State -1 marks failure, and 11 is set while the request is in flight.
	 */
	private static final int DOWNLOAD_STATE_FAILED = -1;
	private static final int DOWNLOAD_STATE_EXE = 11;

	@Override
	public String toString() {
		return "NetworkTask [mWebStatus=" + webStatus + ", taskId=" + taskId
				+ ", isRun=" + running + ", keyManager=" + null
				+ ", url=" + url + ", verify=" + verify + ", jsonStr="
				+ jsonStr + ", attach=" + attach + ", webContent="
				+ webContent + ", state=" + state + ", token=" + token
				+ ", jsonKey=" + jsonKey + "]";
	}

}
