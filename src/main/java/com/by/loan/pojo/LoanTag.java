/*
 * A borrower tag option displayed by its title, which also carries tag and img strings.
 */
package com.by.loan.pojo;

import java.io.Serializable;

/**
 * 贷款人标签
 */
public class LoanTag implements TextItem, Serializable {
	public String title;
	public String tag;
	public String img;

	@Override
	public String getText() {
		return title;
	}
}
