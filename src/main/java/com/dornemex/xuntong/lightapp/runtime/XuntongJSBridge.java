/*
 * Declares the native operations a light app page can call through the JS bridge, each named by a
 * string from script, as the getNetworkType example shows. Every operation receives the request,
 * which carries the calling context and the script's parameters, and a response to fill for the
 * script callback. XuntongJSBridgeProvider implements it: it fills the response itself for a
 * couple of calls, routes the cloud app calls to the request's cloud app fragment, and forwards
 * the rest to the request's context.
 */
package com.dornemex.xuntong.lightapp.runtime;

/**
 * Only getNetworkType, getPersonInfo and setWebViewTitle declare throws Exception, so the caller
 * must handle checked exceptions from those three alone.
 */
public interface XuntongJSBridge {

	/**
	 * 获取当前网络类型
	 * xuntongJSBridge.call('getNetworkType',{}, function(result){console.log(result["network_type"]);});
	 */
	public void getNetworkType(LightAppNativeRequest req, LightAppNativeResponse resp) throws Exception;
	/**
	 * 跳转到指定应用
	 */
	public void gotoApp(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 调用分享，将信息分享到对应渠道
	 */
	public void gotoShare(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 显示头部导航条
	 */
	public void showNavigationBar(LightAppNativeRequest req, LightAppNativeResponse resp);

	/**
	 * 隐藏头部导航条
	 */
	public void hideNavigationBar(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 拨打电话
	 */
	public void phoneCall(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 打开好友聊天窗口
	 */
	public void gotoChat(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 前往切换公司
	 */
	public void gotoSwitchCompany(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 关闭宽视图模式
	 */
	public void disableUseWideViewPort(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 打开个人信息查看页面
	 */
	public void personInfo(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 发起会话
	 */
	public void chat(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * The provider passes this straight to the context's close with the same request and response.
	 */
	public void close(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * 个人通讯录选择用户
	 */
	public void selectPerson(LightAppNativeRequest req, LightAppNativeResponse resp);

	// 获取当前用户信息
	public void getPersonInfo(LightAppNativeRequest req, LightAppNativeResponse resp) throws Exception;
	
	/**
	 * Forwarded unchanged to the context, which is left to answer through the response.
	 */
	public void fetchAvatar(LightAppNativeRequest req, LightAppNativeResponse resp);

	/**
	 * Forwarded unchanged to the context's joinCompany.
	 */
	public void joinCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

	/**
	 * The provider maps this to the context's WeChatShare, whose name differs only by the capital
	 * W.
	 */
	public void weChatShare(LightAppNativeRequest req, LightAppNativeResponse resp);

	//顶部设置标题
	public void setWebViewTitle(LightAppNativeRequest request,
			LightAppNativeResponse response) throws Exception;

	/**
	 * Implemented by setting the top title to an empty string on the UI thread, so a later
	 * setWebViewTitle call shows a title again.
	 */
	public void hideWebViewTitle(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 关闭webview
	public void closeWebView(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// native 回传
	public void localFunction(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 选择文件
	public void selectFile(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 查看文件
	public void showFile(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 隐藏右上菜单
	public void hideOptionMenu(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 显示右上菜单
	public void showOptionMenu(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 扫描二维码
	public void scanQRCode(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 选择部门
	public void selectOrg(LightAppNativeRequest request,
			LightAppNativeResponse response);
	//图片 拍照、录像、本地相册
	public void selectPic(LightAppNativeRequest request,
			LightAppNativeResponse response);
	/**
	 * Separate from selectPerson above; the provider sends each one to its own context method.
	 */
	public void selectPersons(LightAppNativeRequest req, LightAppNativeResponse resp);
    /**
     * Forwarded to the context's selectDepts, alongside selectOrg.
     */
    public void selectDepts(LightAppNativeRequest req, LightAppNativeResponse resp);
	/**
	 * getCurrentPosition, getCurrentLatLon and getLocation below are three distinct entries, each
	 * forwarded to its own context method.
	 */
	public void getCurrentPosition(LightAppNativeRequest request,
			LightAppNativeResponse response);
	public void getCurrentLatLon(LightAppNativeRequest request,
			LightAppNativeResponse response);
	/**
	 * Forwarded to the context's quitCompany.
	 */
	public void quitCompany(LightAppNativeRequest request,
			LightAppNativeResponse response);
	public void gotoMyFile(LightAppNativeRequest request,
			LightAppNativeResponse response);
	/**
	 * createPop and closePop go to separate context methods with the same request and response.
	 */
	public void createPop(LightAppNativeRequest request,
			LightAppNativeResponse response);
	public void closePop(LightAppNativeRequest request,
			LightAppNativeResponse response);
	public void getPersonDepartment(LightAppNativeRequest request,
			LightAppNativeResponse response);
	/**
	 * Forwarded to the context's getAdminOpenId.
	 */
	public void getAdminOpenId(LightAppNativeRequest request,
			LightAppNativeResponse response);


	// 设置webview 标题显示样式
	public void setWebViewTitleBar(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 获取当前地址
	public void getLocation(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 选择定位地址
	public void selectLocation(LightAppNativeRequest request,
			LightAppNativeResponse response);

	// 按下物理返回执行
	public void defback(LightAppNativeRequest request,
			LightAppNativeResponse response);

	/**
	 * Forwarded to the context on the calling thread.
	 */
	public void setDepartmentHeader(LightAppNativeRequest request,
			LightAppNativeResponse response);
	
	/**
	 * This one and the next two are served by the request's cloud app fragment rather than its
	 * context.
	 */
	public void getExistApps(LightAppNativeRequest request,
			LightAppNativeResponse response);

	public void addCloudApp(LightAppNativeRequest request,
			LightAppNativeResponse response);
	
	/**
	 * Note the upper-case APP; script must use this exact spelling.
	 */
	public void openCloudAPP(LightAppNativeRequest request,
			LightAppNativeResponse response);
}
