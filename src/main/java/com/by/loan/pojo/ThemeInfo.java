/*
 * Topic data that holds a title, an image and the topic page url.
 */
package com.by.loan.pojo;

import java.io.Serializable;

/**
 * 专题信息
 */
public class ThemeInfo implements Serializable {
	public String title;
	public String img;
	public String theme_url;
}
