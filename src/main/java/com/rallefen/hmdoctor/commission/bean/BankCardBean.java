/*
 * Adds a card number and a cardPer string to ReturnBase as plain mutable properties with no
 * checks, so each stays null until set.
 */
package com.rallefen.hmdoctor.commission.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;

public class BankCardBean extends ReturnBase {

	private String cardPer ;

	public String getCardPer() {
		return cardPer;
	}

	public void setCardPer(String cardPer) {
		this.cardPer = cardPer;
	}

	private String cardNo;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
