/*
 * Mutable value holding one item's icon image id, content text and go image id, with the two ids
 * kept as ints. Unlike the other entities it is not Serializable, and it has only the
 * three-argument constructor.
 */
package com.valrodor.crowd.entity;

/**
 *更多的item的实体类
 * 
 */
public class DrawerItemEntity {
	private int icon_image_id;
	private String content;
	private int go_image_id;

	public DrawerItemEntity(int icon_image_id, String content, int go_image_id) {
		this.icon_image_id = icon_image_id;
		this.content = content;
		this.go_image_id = go_image_id;
	}

	public int getIcon_image_id() {
		return icon_image_id;
	}

	public void setIcon_image_id(int icon_image_id) {
		this.icon_image_id = icon_image_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGo_image_id() {
		return go_image_id;
	}

	public void setGo_image_id(int go_image_id) {
		this.go_image_id = go_image_id;
	}
}
