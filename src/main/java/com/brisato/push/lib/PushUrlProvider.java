/*
 * Maps a request type to a push endpoint URL made of a base address, the app name and a path.
 */
package com.brisato.push.lib;

import com.brisato.network.HostResolver;

final class PushUrlProvider implements HostResolver {

	private static String baseUrl = "http://www.service.example:8080/";
	private static String pushUrl = "http://push.service.example:8080/";
	private static String appName = "PushApp";

	@Override
	public String getUrl(int type) {
		// the push server's address can be set with -Dbrisato.push.server=http://host:port/
		String baseUrl = System.getProperty("brisato.push.server", PushUrlProvider.baseUrl);
		String pushUrl = System.getProperty("brisato.push.server", PushUrlProvider.pushUrl);
		switch (type) {
		case 0://网络检查
			return baseUrl + appName + "/checkpushmessage";
		case 1://获取列表
			return pushUrl + appName + "/getpushmessage";
		case 2://获取图片
			return pushUrl + appName + "/getpushimg";
		case 3://上报接收情况
			return "";
		case 4://获取大图
			return pushUrl + appName + "/getpushbigimg";
		default:
			break;
		}
		return null;
	}

}
