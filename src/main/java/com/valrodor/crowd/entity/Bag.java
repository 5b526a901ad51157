/*
 * Serializable record of one grab order: its id, send and receive site ids and names, commission,
 * three time strings, a state and a state name. Every value is a String, so commission and the
 * times carry no numeric or date checks. Objects come from the nine-argument constructor and are
 * then adjusted with setters. Lists of them travel in DaiqiangBagEntity's bags field.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 *抢单信息的实体类
 * 
 */
public class Bag implements Serializable {
	private String id;// 抢单ID
	private String site_send;// 起始地ID
	private String site_send_name;// 起始地名字
	private String site_receive;// 目的地ID
	private String site_receive_name;// 目的地名字
	private String commission;// 佣金
	private String time_add;// 抢单申请时间
	private String time_start;// 开始时间
	private String time_end;// 限制时间
	private String state;// 状态
	/**
	 * Display name paired with state; only setState_name fills it, since the constructor takes
	 * neither it nor state.
	 */
	private String state_name;

	public String getState_name() {
		return state_name;
	}

	public void setState_name(String state_name) {
		this.state_name = state_name;
	}

	/**
	 * Prints every field, including state and state_name, inside braces with no class name.
	 * DaiqiangBagEntity.toString embeds this text for each element when its bags list uses the
	 * standard list toString.
	 */
	@Override
	public String toString() {
		return "{" +
				"id='" + id + '\'' +
				", site_send='" + site_send + '\'' +
				", site_send_name='" + site_send_name + '\'' +
				", site_receive='" + site_receive + '\'' +
				", site_receive_name='" + site_receive_name + '\'' +
				", commission='" + commission + '\'' +
				", time_add='" + time_add + '\'' +
				", time_start='" + time_start + '\'' +
				", time_end='" + time_end + '\'' +
				", state='" + state + '\'' +
				", state_name='" + state_name + '\'' +
				'}';
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSite_send() {
		return site_send;
	}

	public void setSite_send(String site_send) {
		this.site_send = site_send;
	}

	public String getSite_send_name() {
		return site_send_name;
	}

	public void setSite_send_name(String site_send_name) {
		this.site_send_name = site_send_name;
	}

	public String getSite_receive() {
		return site_receive;
	}

	public void setSite_receive(String site_receive) {
		this.site_receive = site_receive;
	}

	public String getSite_receive_name() {
		return site_receive_name;
	}

	public void setSite_receive_name(String site_receive_name) {
		this.site_receive_name = site_receive_name;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getTime_add() {
		return time_add;
	}

	public void setTime_add(String time_add) {
		this.time_add = time_add;
	}

	public String getTime_start() {
		return time_start;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	/**
	 * Takes nine of the eleven fields, so state and state_name start as null and toString shows
	 * state='null' until their setters run. Because no no-argument constructor exists, new Bag()
	 * does not compile and creators must supply all nine values.
	 */
	public Bag(String id, String site_send, String site_send_name,
			String site_receive, String site_receive_name, String commission,
			String time_add, String time_start, String time_end) {
		this.id = id;
		this.site_send = site_send;
		this.site_send_name = site_send_name;
		this.site_receive = site_receive;
		this.site_receive_name = site_receive_name;
		this.commission = commission;
		this.time_add = time_add;
		this.time_start = time_start;
		this.time_end = time_end;
	}
}
