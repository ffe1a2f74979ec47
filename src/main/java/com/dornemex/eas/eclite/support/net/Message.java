package com.dornemex.eas.eclite.support.net;

/**
 * 与消息服务器往来的消息：请求(Request)或响应(Response)
 */
public interface Message {
}
