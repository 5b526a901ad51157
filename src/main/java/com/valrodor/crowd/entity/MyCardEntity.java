/*
 * Decrypted wallet reply. MyMoneyActivity shows money with "元" appended. MyCardActivity passes
 * money on to the cash-out screen and hands cards to the list adapter.
 */
package com.valrodor.crowd.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 钱包的内层回复：余额与银行卡列表
 */
public class MyCardEntity extends AesTokenEntity {
	/**
	 * Kept as text and never parsed, so "12.50" is displayed as "12.50元".
	 */
	public String money;// 余额，如"12.50"
	public List<MyCard> cards;// 银行卡

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public List<MyCard> getCards() {
		return cards;
	}

	public void setCards(List<MyCard> cards) {
		this.cards = cards;
	}

	/**
	 * 一张银行卡
	 */
	public static class MyCard implements Serializable {
		public String id;// 银行卡ID
		public String bank_name;// 银行名
		public String relaname;// 持卡人姓名
		public String card_no;// 卡号

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBank_name() {
			return bank_name;
		}

		public void setBank_name(String bank_name) {
			this.bank_name = bank_name;
		}

		public String getRelaname() {
			return relaname;
		}

		public void setRelaname(String relaname) {
			this.relaname = relaname;
		}

		public String getCard_no() {
			return card_no;
		}

		public void setCard_no(String card_no) {
			this.card_no = card_no;
		}
	}
}
