/*
 * A credit product record whose getters turn integer flags into booleans; only the value 1 (or 2
 * for isMoneyUnit) counts as true. getLoanPlatform builds a tag line once and caches it. init
 * normalizes bullet characters in four text fields and turns nulls there into empty strings, so
 * those fields read raw until init has been called.
 */
package com.by.loan.pojo;

import java.io.Serializable;

/**
 * 信贷信息
 */
public class LoanInfo implements Serializable {

	public String id;
	public String loan_time;
	public String plat_name;
	public String plat_img;
	public int type;
	private int is_collect;
	private ColorText[] loan_tag;
	/**
	 * Caches the result of getLoanPlatform. It stays null until the first call made while loan_tag
	 * is non-null.
	 */
	private String loan_tag_mark;
	public float loan_cost_ave;
	public String loan_url;
	public String img;
	public String loan_id;
	private int track;
	public String content;
	public String url;
	private int is_self; //0 非配置平台 1 平台
	public String loan_term_text;

	public String apply; //申请
	public String loan_quota; //个人额度
	public String loan_cost; //日息
	public String repay_text; //还款说明
	public String loan_term; //贷款周期区间
	public String loan_quota_text; //额度区间
	public String examine_mode; //审核方式
	public String authorize; //授权信息
	public String repayment; //还款方式
	public String repayment_mode; //还款说明
	public ColorText[] loan_tag_ser;
	public String month_cost; //1月
	public String onetime_cost; //1次
	private int user_authorize_api; //1 是 0 不是
	public String[] word_arr;
	public String[] loan_term_arr; //贷款期限
	public String[] loan_quota_arr; //额度
	public int loan_term_unit; //1 期 2 元
	public String user_loan_id;

	public boolean needAuth() {
		return user_authorize_api == 1;
	}

	public boolean isFav() {
		return is_collect == 1;
	}

	public boolean showTrack() {
		return track == 1;
	}

	public boolean isMoneyUnit() {
		return loan_term_unit == 2;
	}

	public boolean isSelf() {
		return is_self == 1;
	}

	public boolean isTermEmpty() {
		return loan_term_arr == null || loan_term_arr.length == 0;
	}

	public boolean isQuotaEmpty() {
		return loan_quota_arr == null || loan_quota_arr.length == 0;
	}

	/**
	 * Joins the tag titles with " | " on the first call and reuses that string afterwards, so tags
	 * A and B give "A | B". Later changes to loan_tag are not reflected, and an empty array yields
	 * an empty string.
	 */
	public String getLoanPlatform() {
		if (loan_tag == null) return null;
		if (loan_tag_mark == null) {
			StringBuilder sb = new StringBuilder();
			int index = 0;
			for (ColorText text : loan_tag) {
				if (index > 0) sb.append(" | ");
				sb.append(text.title);
				index++;
			}
			loan_tag_mark = sb.toString();
		}
		return loan_tag_mark;
	}

	public static class ColorText implements Serializable {
		public String title;
		public String color;
		public String back_color;
	}

	/**
	 * Returns an empty string for null and otherwise replaces every ● with •. replaceAll reads its
	 * first argument as a regex, but ● has no special meaning there.
	 */
	private String tranformertion(String raw) {
		return raw == null ? "" : raw.replaceAll("●","•");
	}

	/**
	 * Each call overwrites the four fields in place. Running it again changes nothing, because no
	 * ● remains and no null is left.
	 */
	public void init() {
		apply = tranformertion(apply);
		examine_mode = tranformertion(examine_mode);
		authorize = tranformertion(authorize);
		repayment_mode = tranformertion(repayment_mode);
	}
}
