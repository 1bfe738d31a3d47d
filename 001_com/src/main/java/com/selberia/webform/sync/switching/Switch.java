/*
 * Adds to SyncBiz one init method taking server id, URL, port, context and properties.
 */
package com.selberia.webform.sync.switching;

import com.selberia.webform.sync.service.SyncBiz;

import java.util.Properties;

public interface Switch extends SyncBiz {
	public void init(String serverId, String url, String port, String context, Properties properties);
}
