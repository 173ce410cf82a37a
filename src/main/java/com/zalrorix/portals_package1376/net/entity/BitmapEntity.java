/*
 * Holds one downloaded image's bytes with the caller's tag and its index.
 */
package com.zalrorix.portals_package1376.net.entity;

/**
 * 下载到的一张图片，uuid 为它在请求中的序号。
 */
public class BitmapEntity extends BaseEntity {
	private int uuid;

	public BitmapEntity(int uuid, Object tag, byte[] bytes) {
		// super() leaves url null and keeps the POST default; tag is the field inherited from
		// BaseEntity.
		super();
		this.uuid = uuid;
		this.tag = tag;
		setBytes(bytes);
	}

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}
}
