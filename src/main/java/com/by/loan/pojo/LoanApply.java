/*
 * A loan progress entry that shows its title as text and also carries the sort and apply_status
 * strings.
 */
package com.by.loan.pojo;

import java.io.Serializable;

/**
 * 贷款进度
 */
public class LoanApply implements TextItem, Serializable {
	public String sort;
	public String title;
	public String apply_status; //进度

	@Override
	public String getText() {
		return title;
	}
}
