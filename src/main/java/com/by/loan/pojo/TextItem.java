/*
 * The contract for items that present a single display string through getText.
 */
package com.by.loan.pojo;

/**
 * 文本记录
 */
public interface TextItem {
	String getText();
}
