/*
 * Date formatting helpers: a coarse relative-time label, a short month-day-time format, and
 * strings for the current hour and a compact current timestamp.
 */
package com.by.loan.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 这里只是根据时间的前后长短，把粗略的时间间距计算出来
 */
public class TimeUtils {

	@SuppressLint("SimpleDateFormat")
	public static String getRelativeTime(Date date, Date now) {
		// Whole seconds between the two dates, positive when date is in the past. Integer division
		// truncates, so a date up to 999ms in the future still gives 0.
		long deltaTime = (now.getTime() - date.getTime()) / 1000;
		// The buckets are half-open. 59s gives 刚刚, 60s gives 1分钟前, 3599s gives 59分钟前, 3600s gives
		// 1小时前 and 90000s gives 1天前.
		if (deltaTime >= 0 && deltaTime < 60) {
			// 显示的时间格式是 刚刚
			return "刚刚";
		} else if (deltaTime >= 60 && deltaTime < 3600) {
			// 显示的时间格式是 XX分钟前
			return deltaTime / 60 + "分钟前";
		} else if (deltaTime >= 3600 && deltaTime < 86400) {
			return deltaTime / 3600 + "小时前";
		} else if (deltaTime >= 86400) {
			return deltaTime / 86400 + "天前";
		} else {
			// Only a date at least one second in the future reaches this branch, and it gets an
			// absolute date instead of a relative label.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
		}
	}

	public static String formatTime(long timestamp) {
		// Zero means no time and gives an empty string. Any other value is read as milliseconds
		// since the epoch.
		if (0 == timestamp) return "";
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return format.format(new Date(timestamp));
	}

	/**
	 * 获取24小时制中的整点小时
	 */
	public String getHour() {
		return new SimpleDateFormat("HH", Locale.CHINA).format(new Date());
	}

	/**
	 * 获取yyyyMMddHHmmss格式
	 */
	public String getTimestamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}
}
