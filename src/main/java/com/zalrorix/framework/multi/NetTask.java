/*
 * Base for a network task that carries an identifying tag, a request URL and a result callback.
 * Subclasses supply the string to send, parse the received bytes in resultProcess and expose the
 * parsed value through getResult, while an error code can be set and read back later.
 */
package com.zalrorix.framework.multi;

import com.zalrorix.framework.entity.ErrorCode;

public abstract class NetTask {
	/**
	 * 错误码
	 */
	private ErrorCode errorCode;
	/**
	 * 任务根据此tag来识别
	 */
	private Object tag = "";
	/**
	 * 请求地址
	 */
	private String url = "";
	/**
	 * 回调
	 */
	private NetResultInterface nri;
	
	public NetTask(Object tag, String url, NetResultInterface nri) {
		// These assignments replace the empty-string defaults, so a null argument leaves the field
		// null.
		this.tag = tag;
		this.url = url;
		this.nri = nri;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	
	public NetResultInterface getNetResultInterface(){
		return nri;
	}

	public Object getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}

	public abstract Object getResult();
	/**
	 * 获取要发送的字符串
	 * @return
	 */
	public abstract String getSendString();
	/**
	 * 子类实现对数据解析的具体方法
	 * @param temp 接收到的数据
	 * @return 返回解析好了的数据结果
	 */
	public abstract Object resultProcess(byte[] temp);
}
