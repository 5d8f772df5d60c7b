/*
 * A question entry shown in the loop widget by its title. It reports no children to the widget,
 * even though two_get holds nested questions of the same type.
 */
package com.by.loan.pojo;

import com.by.loan.ui.widget.loop.LoopItem;

import java.io.Serializable;
import java.util.List;

/**
 * 问题信息
 */
public class UserQuestion implements LoopItem, Serializable {

	public String id;
	public String title;
	public int type;
	public String parent_type;
	public String sub_kind; //问题类型
	public int answer_kind; //回答类型
	public String sub_result; //回答
	public String img;
	public String status;
	public String status_text;
	public List<UserQuestion> two_get;

	@Override
	public String getText() {
		return title;
	}

	/**
	 * Always returns null, so the widget treats every question as a leaf.
	 */
	@Override
	public List<? extends LoopItem> getChild() {
		return null;
	}
}
