/*
 * Holds a city name and its nested child cities, and exposes them to the loop widget as display
 * text and children.
 */
package com.by.loan.pojo;

import com.by.loan.ui.widget.loop.LoopItem;

import java.io.Serializable;
import java.util.List;

/**
 * 城市信息
 */
public class City implements LoopItem, Serializable {
	public String name;
	public List<City> child_city;

	@Override
	public String getText() {
		return name;
	}

	@Override
	public List<? extends LoopItem> getChild() {
		return child_city;
	}
}
