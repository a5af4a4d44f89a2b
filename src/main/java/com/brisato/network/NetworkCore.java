/*
 * Runs two kinds of network work. Ordinary tasks go through taskQueue and run one at a time on a
 * cached pool: the head stays queued while it runs and is removed once it reaches a terminal
 * state, which starts the next task. Download tasks skip the queue and run up to three at once on
 * a fixed pool, tracked in downloadList. Each state change is passed to listeners on the given
 * Handler's thread, and release stops the work, shuts both executors and drops the listeners.
 */
package com.brisato.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.brisato.common.Logger;
import com.brisato.network.download.DownloadFileTask;
import com.brisato.network.download.DownloadListener;
import com.brisato.network.storage.DownloadStore;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkCore implements TaskManager {
	/***************************************** protected *****************************************/	
	protected final ArrayList<DownloadFileTask> downloadList = new ArrayList<DownloadFileTask>();
	
	/**
	 * The head is the task currently running, and removing the head is what lets the next task
	 * start.
	 */
	protected LinkedList<NetworkTask> taskQueue = new LinkedList<NetworkTask>();
	
	List<DownloadListener> downloadListeners;
	List<TaskListener> taskListeners;
	List<TaskMarker> eventListeners;
	
	/***************************************** private *****************************************/
	static final Object lock = new Object();
	/**
	 * Static like lock, so both locks are shared by every NetworkCore instance; cancelLock guards
	 * only the lookup and stop in cancelTask.
	 */
	private static Object cancelLock = new Object();
	private ExecutorService mExecutor = Executors.newCachedThreadPool();
	/**
	 * At most three downloads run at once; further submissions wait in the executor's own queue.
	 */
	private ExecutorService downloadExecutor = Executors.newFixedThreadPool(3);	
	private Handler mHandler;	
	private HostResolver hostResolver;
	private DownloadStore downloadStore;

	/***************************************** methods *****************************************/
	private NetworkCore(Context context, Handler handler) {
		mHandler = handler;
		downloadStore = new DownloadStore(context);
		downloadListeners = new ArrayList<DownloadListener>();
		taskListeners = new ArrayList<TaskListener>();
		eventListeners = new ArrayList<TaskMarker>();
	}
	
	public NetworkCore(Context context, Handler handler, HostResolver hostResolver) {
		this(context, handler);
		this.hostResolver = hostResolver;
	}

	/**
	 * Returns false when there is no active network, or when the active network is connected but
	 * is neither Wi-Fi nor Ethernet.
	 */
	public static boolean isWifiOrEthernetConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		if (info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the task from both collections without starting another; cancelTask uses it to make
	 * sure a task is gone after the queue-aware removal.
	 */
	synchronized private boolean removeTask(NetworkTask task) {
		synchronized (lock) {
			if (taskQueue != null) {			
				taskQueue.remove(task);	
			}
			if (downloadList != null) {
				downloadList.remove(task);
			}
		}
		return true;
	}
		
	/**
	 * Returns true only when the task was the queue head and was polled. Removal from further back
	 * in the queue or from downloadList returns false, so callers start the next task only when
	 * the running one leaves.
	 */
	private boolean removeTaskFromQueue(NetworkTask task) {
		boolean ret = false;
		synchronized (lock) {
			if (taskQueue != null) {
				NetworkTask currentTask = taskQueue.peek();
				if (currentTask == task) {
					Logger.logVerbose("NetworkCore", "remove head");
					taskQueue.poll();
					return true;
				} else {
					Logger.logVerbose("NetworkCore", "remove NO head");
					taskQueue.remove(task);
				}				
			}		
			
			if (downloadList.remove(task)) {
				Logger.logVerbose("NetworkCore", "remove from downloadlist");
				ret = false;	//download task is not inside taskQueue
			}
		}
		return ret;
	}
	
	synchronized private void startNextTask() {
		if (taskQueue == null) {
			return ;
		}
		synchronized (taskQueue) {
			// Uses peek rather than poll, so the task stays at the head while it runs, which is
			// how addTask knows that something is running.
			NetworkTask task = taskQueue.peek();
			// Once release has nulled or shut down the executor, queued work is no longer started.
			if (task == null ||  mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
				Logger.logDebug("NetworkCore", "task is list is empty");
				return;
			}
			// A task without a URL gets one from the resolver using its taskId; with no resolver,
			// the URL stays null.
			if (task.url == null && hostResolver != null) {			   
			   task.url = hostResolver.getUrl(task.taskId);
			}
			task.setTaskManager(this);
			Logger.logVerbose("NET_TEST", "============= PREPARE TO START TASK ============== " + taskQueue.size());
			Logger.logVerbose("NET_TEST", task.toString());
			mExecutor.execute(task);
		}
	}
	
	synchronized private void cancelAllTasks() {
		if (taskQueue == null || taskQueue.size() <= 0) {
			return;
		}
		synchronized (taskQueue) {
			List<NetworkTask> taskList = new ArrayList<NetworkTask>();
			// Iterates over a snapshot, so changes to taskQueue while stopRequest runs don't
			// disturb the loop.
			taskList.addAll(taskQueue);
			for (NetworkTask t : taskList) {
				t.stopRequest();
			}
			if (taskQueue.size() != 0) {
				taskQueue.clear();
			}
		}
	}
		
	public final synchronized void submitDownload(DownloadFileTask task) {
		if (task == null || downloadList == null || downloadExecutor == null || downloadExecutor.isShutdown()) {
			return ;
		}
		
		// Duplicates are found with contains, which uses equals, across both collections.
		if (downloadList.contains(task) || taskQueue.contains(task)) {
			Logger.logError("NET_TEST", "REPEAT DOWNLOAD TASK: " + task);
			return ;
		}
		
		// Marking the task as outside the queue means its terminal state never triggers
		// startNextTask.
		task.isContinQueue = false;
		task.setTaskManager(this);
		
		downloadList.add(task);
		downloadExecutor.execute(task);
	}

	public final void addDownloadListener(DownloadListener listener) {
		downloadListeners.add(listener);
	}
		
	@Override
	public final void onTaskStateChanged(final NetworkTask task) {
		switch (task.state) {
		default:
			break;
		// These five states end a task; when a queued task that was the head reaches one of them,
		// the next task starts.
		case -3 :
		case -2 :
		case -1 :
		case 0 :
		case 103 :
			if (removeTaskFromQueue(task)) {
				if (task.isContinQueue) {
					startNextTask();
				}				
			}			
		}
		
		if (task instanceof DownloadFileTask) {			
			final DownloadFileTask downloadTask = (DownloadFileTask) task;	
			// The state is captured now because the posted code runs later, when task.state may
			// have changed; download listeners still receive the live task object.
			final int state = task.state;
			if (mHandler != null) {				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {							
							for (DownloadListener listener : downloadListeners) {
								if (listener != null) {
									listener.onTaskUpdate(downloadTask.taskId, state, downloadTask);
								}
							}
						}						
					}
				});
			}
		} else {
			if (mHandler != null) {
				// Other listeners receive a copy made at this point, so later changes to the task
				// don't show in what they get.
				final NetworkTask taskCopy = new NetworkTask(task);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							for (TaskListener tl : taskListeners) {
								if (tl != null) {
									tl.onProgress(taskCopy.taskId, taskCopy.state, taskCopy);
								}
							}
						}
					}
				});
			}		
		}
		
	}
	
	public final synchronized void addTask(NetworkTask task, boolean send) {
		if (task != null && taskQueue != null && mExecutor != null) {
			if (taskQueue.contains(task) || downloadList.contains(task)) {
				Logger.logError("NET_TEST", "REPEAT TASK: " + task);
				return;
			}
			synchronized (lock) {
				taskQueue.addLast(task);
				task.isContinQueue = true;
				Logger.logDebug("NET_TEST", "ADD TASK: " + task + " LIST SIZE: " + taskQueue.size());
				// A task starts here only when the queue was empty before this add. For example:
				// adding A gives size 1 and A starts; adding B gives size 2 and B waits; when A
				// reaches state 0 it is polled and B is started.
				if (taskQueue.size() == 1) {
					startNextTask();
				}			
			}
		}		
	}

	public final void addEventListener(TaskMarker listener) {
		eventListeners.add(listener);
	}

	public final void addTaskListener(TaskListener listener) {
		taskListeners.add(listener);
	}

	public final synchronized void cancelTask(NetworkTask ptask) {
		// Searches a snapshot of both collections using equals, so an equal but distinct task
		// object also matches.
		List<NetworkTask> all = new ArrayList<NetworkTask>();
		all.addAll(taskQueue);
		all.addAll(downloadList);
		synchronized(cancelLock) {			
			int ret = all.indexOf(ptask);
			if (ret < 0) {
				return ;
			}
			NetworkTask task = all.get(ret);
			if (task == null) {
				return ;
			}
			task.stopRequest();
			//downloadTask may not be inside taskQueue
			if (task.isContinQueue) {
				// A queued task that was the running head makes room for the next task; a task
				// further back in the queue is just dropped.
				if (removeTaskFromQueue(task)) {
					startNextTask();
				}					
			}
			// Removes the task from both collections again, which covers downloads that were never
			// in the queue.
			removeTask(task);
		}
	}

	/**
	 * A task in state -2, 103, 0 or -1 counts as finished, and the first task with a matching
	 * token decides the answer.
	 */
	public final boolean isTaskRunning(String token) {
		if (token == null) {
			return false;
		}
		
		List<NetworkTask> all = new ArrayList<NetworkTask>();
		synchronized (lock) {
			all.addAll(downloadList);
			all.addAll(taskQueue);
		}
		
		for (NetworkTask task : all) {
			if (task.token != null && task.token.equals(token)) {
				//return running or waiting status
				return !(task.state == -2 
						|| task.state == 103
						|| task.state == 0
						|| task.state == -1);
			}
		}
		return false;
	}

	@Override
	public final DownloadStore getDownloadStore() {
		return downloadStore;
	}
	
	/**
	 * Searches downloads before the queue and returns the first task whose token matches, or null.
	 */
	public final NetworkTask findTaskByToken(String token) {
		if (token == null) {
			return null;
		}
		
		List<NetworkTask> all = new ArrayList<NetworkTask>();
		synchronized (lock) {
			all.addAll(downloadList);
			all.addAll(taskQueue);
		}
		
		for (NetworkTask task : all) {
			if (task.token != null && task.token.equals(token)) {
				return task;
			}
		}
		return null;		
	}
	
	/**
	 * The order matters: tasks are stopped before the executors shut down, and nulling the
	 * executors and the handler means later addTask and submitDownload calls do nothing and later
	 * state changes post nothing.
	 */
	public final synchronized void release() {
		cancelAllTasks();

		if (downloadList != null && downloadList.size() > 0) {
			synchronized (taskQueue) {
				List<DownloadFileTask> taskList = new ArrayList<DownloadFileTask>();
				taskList.addAll(downloadList);
				for (DownloadFileTask t : taskList) {
					t.stopRequest();
				}
				if (downloadList.size() != 0) {
					downloadList.clear();
				}
			}
		}
				
		if(mExecutor != null){
			// shutdown lets tasks that are already running finish; it does not interrupt them.
			mExecutor.shutdown();
			mExecutor = null;
		}
		if(downloadExecutor != null){
			downloadExecutor.shutdown();
			downloadExecutor = null;
		}
		if(downloadListeners != null){
			downloadListeners.clear();
		}
		if(taskListeners != null){
			taskListeners.clear();
		}
		if(eventListeners != null){
			eventListeners.clear();
		}
		mHandler = null;
	}	
}
