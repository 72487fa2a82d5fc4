/*
 * Callback that receives a request's status code and its response body text.
 */
package com.telvorio.net;

/**
 *      	当网络请求完成时的回调接口
 */
public interface INetWork {
	void getResult(int code, String result);
}
