/*
 * Wraps one error-code string, given directly or as bytes.
 */
package com.zalrorix.framework.entity;

import java.io.UnsupportedEncodingException;

public class ErrorCode extends BaseEntity{
	private String errorCode = "";
	
	public ErrorCode(String errorCode){
		this.errorCode = errorCode;
	}
	/**
	 * Bytes are decoded as UTF-8; if decoding throws, the field keeps its initial value.
	 */
	public ErrorCode(byte[] errorCode){
		try {
			this.errorCode = new String(errorCode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public String getErrorCode(){
		return this.errorCode;
	}
}
