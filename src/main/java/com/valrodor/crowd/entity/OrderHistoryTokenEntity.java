/*
 * Inner reply of the order history: one page of bag orders plus the shared result, msg and cookie.
 */
package com.valrodor.crowd.entity;

import java.util.List;

/**
 * 历史订单的内层回复
 */
public class OrderHistoryTokenEntity extends AesTokenEntity {
	public List<OrderHistory_bags_Entity> bags;// 一页订单

	public List<OrderHistory_bags_Entity> getBags() {
		return bags;
	}

	public void setBags(List<OrderHistory_bags_Entity> bags) {
		this.bags = bags;
	}
}
