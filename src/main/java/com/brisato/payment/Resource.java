/*
 * Looks up UI text by integer id in two static tables, one Chinese and one English, which the
 * static initializer fills once when the class loads. getCurrentLangType reads the language of the
 * context's locale and getString uses it to pick a table. When the chosen table lacks the id,
 * getString tries the other table and then returns a fixed placeholder. The ids are sparse and
 * unordered (0–6, 9–42, then 44, 47, 49, 56, 59, 61, 63, 65), so callers must pass an id that the
 * initializer adds.
 */
package com.brisato.payment;

import android.content.Context;
import android.util.SparseArray;

/**
 * Package-private, so only classes in this package can reach these lookups.
 */
class Resource {
	
	/**
	 * SparseArray.append falls back to a normal put when a key is not larger than the last one.
	 * Ids that arrive out of order, such as 56 after 61, still land in sorted position for
	 * binary-search lookup.
	 */
	private static SparseArray<String> chineseStrings = new SparseArray<String>();
	private static SparseArray<String> englishStrings = new SparseArray<String>();
	
	/**
	 * 唯一Resource化地方
	 */
	static{
		// Each id gets a Chinese and an English entry on consecutive lines. Adding an id to only
		// one table makes getString show the other language's text for that id.
		chineseStrings.append(61, "提示");
		englishStrings.append(61, "Tip");
		
		chineseStrings.append(56, "注册中...");
		englishStrings.append(56, "Registering...");
		
		chineseStrings.append(47, "输入不能为空");
		englishStrings.append(47, "Input can not be empty");
		
		chineseStrings.append(49, "插件版本较低，不支持重置密码，请更新插件或安装Veloxa平台");
		englishStrings.append(49, "This plugin cannot support reset passwd, please do it in Veloxa full version");
		
		chineseStrings.append(44, "登录成功，为保证账户安全请及时认证邮箱");
		englishStrings.append(44, "Login successfully, please validate your email ASAP for account security");
		
		chineseStrings.append(42, "忘记密码");
		englishStrings.append(42, "Reset");
		
		chineseStrings.append(41, "请输入注册邮箱或账号");
		englishStrings.append(41, "Type registered email or username");
		
		chineseStrings.append(40, "账号");
		englishStrings.append(40, "Account");
		
		chineseStrings.append(38, "登录中...");
		englishStrings.append(38, "Logining");
		
		chineseStrings.append(39, "重置邮件发送中...");
		englishStrings.append(39, "Sending reseting email");
		
		
		chineseStrings.append(0, "Veloxa");
		englishStrings.append(0, "Veloxa");
		
		chineseStrings.append(1, "邮箱");
		englishStrings.append(1, "Email");
		
		chineseStrings.append(2, "请输入有效的邮箱地址");
		englishStrings.append(2, "Type valid email address");
		
		chineseStrings.append(3, "密码");
		englishStrings.append(3, "Passwd");
		
		chineseStrings.append(4, "请输入长度6-12位的密码");
		englishStrings.append(4, "Type passwd with length between 6-12");
		
		chineseStrings.append(5, "确认密码");
		englishStrings.append(5, "Confirm Passwd");
		
		chineseStrings.append(6, "请再次确认密码");
		englishStrings.append(6, "Type again the passwd");
		
		chineseStrings.append(9, "登录");
		englishStrings.append(9, "Login");
		
		chineseStrings.append(10, "注册");
		englishStrings.append(10, "Register");
		
		chineseStrings.append(11, "两次输入的密码不一致");
		englishStrings.append(11, "Two passwd are not consistent");
		
		chineseStrings.append(12, "您的邮箱已被注册，如果您之前已注册，请直接登录；如忘记密码，请访问www.game-portal.example官网进入客服中心申请重置");
		englishStrings.append(12, "Your email has been registed. If registered before, please login, or reset passwd in www.game-portal.example");
		
		chineseStrings.append(13, "注册失败，请稍后重试");
		englishStrings.append(13, "Register failed");
		
		chineseStrings.append(14, "注册成功！欢迎成为Veloxa成员，Veloxa已发送验证邮件到您的注册邮箱，请及时进入邮箱验证。");
		// The English text is joined by compile-time concatenation, so the table still holds a
		// single string for this id.
		englishStrings.append(14, "Register successful! Welcome to become a Veloxa memeber. "
				+ "Veloxa has sent a validate email to your address. Please validate it ASAP. ");
		
		chineseStrings.append(59, "注册成功！欢迎成为Veloxa成员，但是Veloxa未能发送验证邮件到您的注册邮箱，请在Veloxa平台中验证继续验证。");
		englishStrings.append(59, "Register successful! Welcome to become a Veloxa memeber. "
				+ "However, Veloxa cannot send validate email to your address. Please validate it in Veloxa full version.");

		chineseStrings.append(15, "登录失败，请稍后重试");
		englishStrings.append(15, "Login failed, please retry");
		
		chineseStrings.append(16, "登录成功");
		englishStrings.append(16, "Login successfully");
		
		chineseStrings.append(17, "不存在的账户或注册邮箱");
		englishStrings.append(17, "No exist registered email and username");
		
		chineseStrings.append(31, "请输入数字或者字母组合，不要含有中文或特殊字符");
		englishStrings.append(31, "Please type numbers or letters string, do not contain other characters.");
		
		chineseStrings.append(32, "密码错误，如忘记密码，请访问www.game-portal.example官网进入客服中心申请重置");
		englishStrings.append(32, "Wrong passwd. If forgot passwd, apply resetting passwd in www.game-portal.example");
		
		chineseStrings.append(33, "输入超长，请检查输入");
		englishStrings.append(33, "Input string beyond the length limiation. Please check your input.");
		
		chineseStrings.append(34, "重置密码");
		englishStrings.append(34, "Reset passwd");
		
		chineseStrings.append(35, "无网络连接，请检查是否已联网");
		englishStrings.append(35, "Not available network. Please check your network status.");
		
		chineseStrings.append(36, "重置邮件发送成功，请进入邮箱重置密码");
		englishStrings.append(36, "Sent resetting email successed, please enter into the email box to reset password.");
		
		chineseStrings.append(37, "重置邮件发送失败，请稍后重试");
		englishStrings.append(37, "Sent resetting email failed, please retry it later");
		
		//Manager平台需要提示信息
		chineseStrings.append(18, "Veloxa支付插件");
		englishStrings.append(18, "Veloxa Pay");
		
		chineseStrings.append(19, "您需要安装Veloxa支付插件以完成支付，支付后可获得更好的游戏体验，是否安装？");
		englishStrings.append(19, "This game requires Veloxa Pay Plugin to pay your game goods, install now?");
		
		chineseStrings.append(20, "安装");
		englishStrings.append(20, "Install");
		
		chineseStrings.append(21, "正在获取支付插件...");
		englishStrings.append(21, "Downloading the Veloxa Pay Plugin");
		
		chineseStrings.append(22, "抱歉，获取支付插件失败，您可以在www.player-portal.example下载Veloxa产品");
		englishStrings.append(22, "Getting plugin failed, you can install the app from www.player-portal.example");
		
		chineseStrings.append(23, "Veloxa支付插件更新");
		englishStrings.append(23, "Veloxa Pay Update");
		
		chineseStrings.append(24, "更新");
		englishStrings.append(24, "Update");
		
		chineseStrings.append(25, "取消");
		englishStrings.append(25, "Cancel");
		
		chineseStrings.append(26, "您需更新Veloxa支付插件以完成支付，支付后可获得更好的游戏体验，是否更新？");
		englishStrings.append(26, "This game supports Gamepad only when you update the Veloxa gamepad driver, update now?");
		
		chineseStrings.append(27, "抱歉，更新支付插件失败，您可以在www.player-portal.example下载Veloxa产品");
		englishStrings.append(27, "Getting plugin failed, you can install the app from www.player-portal.example");
		
		
		//手柄支持，需要手柄连接提示
		chineseStrings.append(28, "本游戏支持手柄操控，连接手柄即可获得最佳游戏体验，是否连接手柄？");
		englishStrings.append(28, "This game supports Gamepad control, Do you want to connect gamepad for better game experiences?");
		
		chineseStrings.append(29, "连接手柄");
		englishStrings.append(29, "Connect Gamepad");
		
		chineseStrings.append(30, "稍候再说");
		englishStrings.append(30, "Later");
		
		chineseStrings.append(63, "手柄操作提示：方向键选择，B/Y键确认，SELECT键返回");
		englishStrings.append(63, "Gamepad Tip: Arrows to select, Button B/Y to enter, Button SELECT to back");
		
		chineseStrings.append(65, "忘记密码？请访问www.game-portal.example进入官网客服中心申请重置");
		englishStrings.append(65, "Forget passwd? Access www.game-portal.example and find Services to reset");
	}
	
	/**
	 * 获得语言类型信息
	 * @param context
	 * @return 1表示中文；3表示其他(英文)
	 */
	public static int getCurrentLangType(Context context){
		// The starting value of 1 stays when context is null, so a null context always yields
		// Chinese text.
		int language = 1;
		if(context != null){
			String lan = context.getResources().getConfiguration().locale.getLanguage();
			// Any language code that starts with "zh" counts as Chinese, whatever the region;
			// every other code, for example "en" or "fr", gives 3.
			if(lan != null && lan.startsWith("zh")){
				language = 1; 
			}else{
				language = 3;
			}
		}
		return language;
	}
	
	/**
	 * 获取语言字符串
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getString(Context context, int id){
		String res = null;
		// Only the value 1 selects the Chinese table; any other value, in practice 3, takes the
		// English branch.
		if(getCurrentLangType(context) == 1){
			res = chineseStrings.get(id);
			// When an id is missing from the Chinese table, getString uses the English entry, and
			// only if both miss does it return the Chinese placeholder. For id 7, which neither
			// table holds, a Chinese locale gets that placeholder.
			if(res == null)
				res = englishStrings.get(id, "未知字符串");
		}else{
			res = englishStrings.get(id);
			// The same fallback runs the other way: the Chinese entry, and then the English
			// placeholder when neither table has the id.
			if(res == null)
				res = chineseStrings.get(id, "Unknwon string");
		}
		return res;
	}
}
