/*
 * A HistorySlot subclass whose constructor only passes category_name to the parent; it adds no
 * members.
 */
package com.qualeria.base.bean;

/**
 * 用于标记历史界面标题的类
 */
public class TitleHistorySlot extends HistorySlot {

	public TitleHistorySlot(String category_name) {
		super(category_name);
	}

}
