package com.melvenix.android.packet.task;

import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDNormalUrlPostPacket;

/**
 * Requests of tasks and of the todo (work) list. A task answer is a task object (see Task).
 */
public class TaskBusinessPacket {

	/**
	 * Only static factories; this class is never instantiated.
	 */
	private TaskBusinessPacket() {
	}

	/**
	 * Creates a task
	 * 
	 * @param sourceType
	 *            kind of the status/message the task is made from, null or -1 for none
	 * @param sourceId
	 *            id of that status/message
	 * @param fileIds
	 *            ids of attached files, may be null
	 * @param needFinishDate
	 *            yyyy-MM-dd
	 * @param visibility
	 *            private, or the group's visibility
	 * @param directorId
	 *            id of the leader, may be empty
	 * @param executorIds
	 *            comma separated user ids
	 * @param creatorId
	 *            id of the current user
	 */
	public static HttpClientKDCommonPostPacket createTask(Integer sourceType, String sourceId, String fileIds,
			String content, String needFinishDate, String visibility, String groupId, String directorId,
			String executorIds, String creatorId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/task/create.json";
		// A null or negative sourceType, e.g. -1, leaves the parameter out. 0 is sent.
		if (sourceType != null && sourceType >= 0) {
			packet.mHttpParameters.put("sourceType", String.valueOf(sourceType));
		}
		// The remaining fields are put even when null or empty.
		packet.mHttpParameters.put("sourceId", sourceId);
		packet.mHttpParameters.put("fileIds", fileIds);
		packet.mHttpParameters.put("content", content);
		packet.mHttpParameters.put("needFinishDate", needFinishDate);
		packet.mHttpParameters.put("visibility", visibility);
		packet.mHttpParameters.put("groupId", groupId);
		packet.mHttpParameters.put("directorId", directorId);
		packet.mHttpParameters.put("executorIds", executorIds);
		packet.mHttpParameters.put("creatorId", creatorId);
		return packet;
	}

	/** Changes a task's content, deadline and executors (answer: the task) */
	public static HttpClientKDCommonPostPacket updateTask(String id, String content, String needFinishDate,
			String directorId, String executorIds, String updaterId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/task/update.json";
		packet.mHttpParameters.put("id", id);
		packet.mHttpParameters.put("content", content);
		packet.mHttpParameters.put("needFinishDate", needFinishDate);
		packet.mHttpParameters.put("directorId", directorId);
		packet.mHttpParameters.put("executorIds", executorIds);
		packet.mHttpParameters.put("updaterId", updaterId);
		return packet;
	}

	/** Deletes a task I created, given by its todo */
	public static HttpClientKDCommonPostPacket deleteCreateTask(String todoId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/task/delete.json";
		packet.mHttpParameters.put("todoId", todoId);
		return packet;
	}

	/** A task (answer: the task) */
	public static HttpClientKDCommonGetPacket getTask(String id) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/task/show.json";
		packet.mHttpParameters.put("id", id);
		return packet;
	}

	/** The current user has finished his part of the task */
	public static HttpClientKDCommonPostPacket finishTask(String id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/task/finish.json";
		packet.mHttpParameters.put("id", id);
		return packet;
	}

	/** The current user's part of the task is not finished after all */
	public static HttpClientKDCommonPostPacket unFinishTask(String id, String remark) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/task/unfinish.json";
		packet.mHttpParameters.put("id", id);
		// The remark is put even when null.
		packet.mHttpParameters.put("remark", remark);
		return packet;
	}

	/**
	 * Marks a task I created as finished (status 30) or not finished again (status 50): the status is
	 * the current one, the server switches it
	 */
	public static HttpClientKDCommonPostPacket updateTaskStatus(String todoId, String taskStatus) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/task/update_status.json";
		packet.mHttpParameters.put("todoId", todoId);
		packet.mHttpParameters.put("status", taskStatus);
		return packet;
	}

	/**
	 * One list of the current user's todos, newest first (answer: an array of todos, see TodoMessage)
	 * 
	 * @param type
	 *            undo, done, ignore, or create (tasks I created)
	 */
	public static HttpClientKDCommonGetPacket getToDoList(String type) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/todo/list.json";
		packet.mHttpParameters.put("type", type);
		return packet;
	}

	/**
	 * Answers a todo with one of its actions
	 * 
	 * @param type
	 *            tab the todo is in: undo or ignore
	 */
	public static HttpClientKDCommonPostPacket updateToDoList(String todoId, String type, String actId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/todo/update.json";
		packet.mHttpParameters.put("todoId", todoId);
		packet.mHttpParameters.put("type", type);
		packet.mHttpParameters.put("actId", actId);
		return packet;
	}

	/**
	 * Asks a light app (at its callback url) for the message body of a share: {success, data}
	 * 
	 * @param targetId
	 *            group or person the message goes to
	 */
	public static HttpClientKDNormalUrlPostPacket getXTLightAPP(String callbackUrl, String targetId, String eid,
			String openId, String content) {
		// The callback url replaces the usual interface address, so no mInterfaceUrl is set. The
		// request goes to the light app instead of the API.
		HttpClientKDNormalUrlPostPacket packet = new HttpClientKDNormalUrlPostPacket(callbackUrl);
		packet.mHttpParameters.put("targetId", targetId);
		packet.mHttpParameters.put("eid", eid);
		packet.mHttpParameters.put("openId", openId);
		packet.mHttpParameters.put("content", content);
		return packet;
	}
}
