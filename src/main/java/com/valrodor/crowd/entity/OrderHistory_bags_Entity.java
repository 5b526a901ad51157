/*
 * Serializable record of one past grab order, holding ten String fields: id, code, send and
 * receive site ids and names, commission and three time strings. OrderHistoryAdapter reads code,
 * commission, time_start, time_end and both site names to fill each history row. It passes id on
 * to HistoryIsDeleteActivity. site_send, site_receive and time_add are not shown in that row.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;

/**
 * 历史抢单信息的实体类
 * 
 */
public class OrderHistory_bags_Entity implements Serializable {
	/**
	 * Sent as the "id" extra when a row's button in OrderHistoryAdapter opens
	 * HistoryIsDeleteActivity.
	 */
	private String id;
	/**
	 * Shown in the row's number view by OrderHistoryAdapter.
	 */
	private String code;
	private String site_send;
	private String site_receive;
	private String commission;
	private String time_add;//抢单的加单时间
	private String time_start;
	private String time_end;
	private String site_send_name;//出发地
	private String site_receive_name;//目的地

	/**
	 * Leaves every field null until setters fill them.
	 */
	public OrderHistory_bags_Entity() {
	}

	/**
	 * Parameter order differs from Bag's: the two site names come last here, after the three
	 * times, so positional arguments must follow this order.
	 */
	public OrderHistory_bags_Entity(String id, String code, String site_send,
			String site_receive, String commission, String time_add,
			String time_start, String time_end, String site_send_name,
			String site_receive_name) {
		this.id = id;
		this.code = code;
		this.site_send = site_send;
		this.site_receive = site_receive;
		this.commission = commission;
		this.time_add = time_add;
		this.time_start = time_start;
		this.time_end = time_end;
		this.site_send_name = site_send_name;
		this.site_receive_name = site_receive_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSite_send() {
		return site_send;
	}

	public void setSite_send(String site_send) {
		this.site_send = site_send;
	}

	public String getSite_receive() {
		return site_receive;
	}

	public void setSite_receive(String site_receive) {
		this.site_receive = site_receive;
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

	public String getSite_send_name() {
		return site_send_name;
	}

	public void setSite_send_name(String site_send_name) {
		this.site_send_name = site_send_name;
	}

	public String getSite_receive_name() {
		return site_receive_name;
	}

	public void setSite_receive_name(String site_receive_name) {
		this.site_receive_name = site_receive_name;
	}

	/**
	 * Prints all ten fields in declaration order inside braces, with no class name.
	 */
	@Override
	public String toString() {
		return "{" +
				"id='" + id + '\'' +
				", code='" + code + '\'' +
				", site_send='" + site_send + '\'' +
				", site_receive='" + site_receive + '\'' +
				", commission='" + commission + '\'' +
				", time_add='" + time_add + '\'' +
				", time_start='" + time_start + '\'' +
				", time_end='" + time_end + '\'' +
				", site_send_name='" + site_send_name + '\'' +
				", site_receive_name='" + site_receive_name + '\'' +
				'}';
	}
}
