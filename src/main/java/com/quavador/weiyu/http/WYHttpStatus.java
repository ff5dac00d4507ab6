package com.quavador.weiyu.http;

import org.json.JSONObject;

/**
 * 将所有http请求的结果统一，由成功和失败两个回调进行处理
 */
public interface WYHttpStatus {

	/**
	 * 通讯成功之后处理
	 * 
	 * @param result
	 */
	public void HttpSuccess(JSONObject result);
    
	/**
	 * 通讯失败之后的处理
	 * 
	 */
	public void HttpFailed();
}
