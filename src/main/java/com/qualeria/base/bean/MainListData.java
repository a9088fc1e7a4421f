/*
 * Wraps the home-page list of MainDataClazz entries, read from the JSON "update" key, together
 * with a version number. dataSize and hasData both treat a null list like an empty one.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

import java.util.List;

/**
 * 首页面数据
 */
public class MainListData {
	/**
	 * Public, so other code can replace it without going through setList.
	 */
	@SerializedName("update")
	public List<MainDataClazz> list; // 主slot实体

	private int version;

	/**
	 * Returns 0 for null or empty, otherwise the size, so callers can loop on it without a null
	 * check.
	 */
	public int dataSize() {
		return list == null || list.isEmpty() ? 0 : list.size();
	}

	public List<MainDataClazz> getList() {
		return list;
	}

	public int getVersion() {
		return version;
	}

	public boolean hasData() {
		return list != null && !list.isEmpty();
	}

	public void setList(List<MainDataClazz> list) {
		this.list = list;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return StringDecryptor.decrypt("")
				+ version
				+ StringDecryptor.decrypt("")
				+ list + '}';
	}

}
