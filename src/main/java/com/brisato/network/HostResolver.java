/*
 * Supplies a URL for an action id; NetworkCore passes a task's taskId when that task has no URL.
 */
package com.brisato.network;

public interface HostResolver {
	public String getUrl(int action);
}
