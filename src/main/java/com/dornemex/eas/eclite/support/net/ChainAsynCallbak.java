package com.dornemex.eas.eclite.support.net;

/**
 * 请求链的回调：链中每个请求返回后在主线程调用
 */
public abstract class ChainAsynCallbak<T> {

	/**
	 * 处理一个请求的返回；可用chain.join加入后续请求
	 * 
	 * @return true继续执行链中的下一个请求，false结束整个链
	 */
	public abstract boolean process(T resp, Chain chain);
}
