/*
 * A loan amount option whose min and max bounds are strings; it is displayed by its title.
 */
package com.by.loan.pojo;

import java.io.Serializable;

/**
 * 需要贷款的金额
 */
public class LoanMoney implements TextItem, Serializable {

	public String min;
	public String max;
	public String title;

	@Override
	public String getText() {
		return title;
	}
}
