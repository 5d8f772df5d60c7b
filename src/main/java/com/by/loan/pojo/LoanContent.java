/*
 * A loan record that formats its raw string fields for display. The term becomes a period count,
 * and the repayment time and amounts fall back to "--" when they are missing or zero.
 */
package com.by.loan.pojo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 贷款记录
 */
public class LoanContent implements Serializable {

	public String id;
	public String loan_id;
	private int is_self; //0 非配置平台 1 平台
	public String plat_img;
	public String plat_name;
	public int status;
	public String status_text;
	private String r_time_text; //应还时间
	private String repay_money;
	private String loan_money;
	private String loan_term_unit;
	private String loan_term;
	public String accrual_money;
	public String c_time; //创建时间
	public String s_time_text; //放款时间
	public String loan_url;

	public boolean isSelf() {
		return is_self == 1;
	}

	public String getTimes() {
		// A term unit of "1" always shows a single period. Any other unit appends 期 to loan_term,
		// so "6" gives "6期", and a null loan_term gives "null期".
		return "1".equals(loan_term_unit)? "1期": loan_term + "期";
	}

	public String getRepayTime() {
		return check(r_time_text, null);
	}

	public String getRepayMoney() {
		return check(repay_money, "元");
	}

	public String getLoanMoney() {
		return check(loan_money, "元");
	}

	/**
	 * Empty input or exactly "0.00" yields "--". Other values get the unit appended when one is
	 * given, so "500" with 元 gives "500元". Values such as "0" or "0.0" do not match and pass
	 * through unchanged.
	 */
	private String check(String data, String unit) {
		if (TextUtils.isEmpty(data)) {
			data = "--";
		} else if ("0.00".equals(data)) {
			data = "--";
		} else if (unit != null) {
			data += unit;
		}
		return data;
	}
}
