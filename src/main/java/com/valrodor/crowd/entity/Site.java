package com.valrodor.crowd.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 搬运点：ID与名字
 */
public class Site implements Serializable {
	public String id;// 搬运点ID
	public String name;// 搬运点名字

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * JSON text, e.g. {"id":"3","name":"A"}, so that a list's "[a, b]" is read back by Gson as the
	 * same sites (FragmentDaiyun does this).
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
