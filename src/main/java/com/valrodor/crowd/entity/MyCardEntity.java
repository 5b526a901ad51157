package com.valrodor.crowd.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 钱包的内层回复：余额与银行卡列表
 */
public class MyCardEntity implements Serializable {
	public int result;// 请求结果
	public String msg;// 提示内容
	public Cookie cookie;// 下次请求用的会话参数
	public String money;// 余额，如"12.50"
	public List<MyCard> cards;// 银行卡

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}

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
