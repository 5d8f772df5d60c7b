/*
 * A message entry whose read state comes from is_red, where only 0 counts as read.
 */
package com.by.loan.pojo;

import java.io.Serializable;

/**
 * 消息信息
 */
public class MessageInfo implements Serializable {
	public String title;
	public String url;
	public String img;
	private int is_red; //1:未读 0：已读

	public boolean isRead() {
		return is_red == 0;
	}
}
