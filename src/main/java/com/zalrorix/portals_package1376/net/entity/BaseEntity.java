package com.zalrorix.portals_package1376.net.entity;

/**
 * DownloadTask 的下载请求：地址、请求方式（0 GET 地址，1 POST 解析器的 XML）、调用方标记和下载结果。
 * A request built with a url defaults to GET, one built without to POST.
 */
public class BaseEntity {
	private String url;
	/**
	 * Requests built without a url stay POST unless the int constructor sets another method.
	 */
	private int formMethod = 1;
	protected Object tag;
	private byte[] bytes;

	public BaseEntity() {
	}

	public BaseEntity(String url) {
		this.url = url;
		this.formMethod = 0;
	}

	/**
	 * For requests that have no url but still need a chosen method.
	 */
	public BaseEntity(int formMethod) {
		this.formMethod = formMethod;
	}

	public String getUrl() {
		return url;
	}

	public int getFormMethod() {
		return formMethod;
	}

	public Object getTag() {
		return tag;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
