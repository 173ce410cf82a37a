/*
 * Adds to BaseEntity a BaseParse that turns a response string into a Serializable, plus an int
 * uuid. Each constructor passes its url or formMethod to the matching BaseEntity constructor and
 * sets the parser.
 */
package com.zalrorix.portals_package1376.net.entity;

import com.zalrorix.portals_package1376.parse.BaseParse;

public class SerializeEntity extends BaseEntity{

	private BaseParse parse;
	
	/**
	 * Stays 0 until setUuid is called.
	 */
	private int uuid;

	public SerializeEntity() {
		super();
	}
	
	public SerializeEntity(BaseParse parse) {
		super();
		this.parse = parse;
	}
	
	public SerializeEntity(String url, BaseParse parse) {
		super(url);
		this.parse = parse;
	}

	public SerializeEntity(BaseParse parse, int formMethod) {
		super(formMethod);
		this.parse = parse;
	}

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public BaseParse getParse() {
		return parse;
	}

	public void setParse(BaseParse parse) {
		this.parse = parse;
	}
}
