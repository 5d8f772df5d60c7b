/*
 * Home page advertisement data: image, target url, type, title and activity id, with every field
 * public.
 */
package com.by.loan.pojo;

import java.io.Serializable;

/**
 * 首页广告
 */
public class MainAd implements Serializable {

	public String id;
	public String img;
	public String url;
	public int type;
	public String title;
	public String activity_id;
}
