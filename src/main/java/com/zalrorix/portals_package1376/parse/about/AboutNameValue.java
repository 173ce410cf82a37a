package com.zalrorix.portals_package1376.parse.about;

/**
 * One contact_info row of the about reply: a label (name) and its value.
 */
public class AboutNameValue {
	/**
	 * Both stay null until set; unlike the category classes, nothing defaults them to "".
	 */
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
