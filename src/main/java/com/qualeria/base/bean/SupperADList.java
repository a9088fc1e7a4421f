/*
 * Holds a version and a list of SupportAD. hasData is false when the list is null or empty, and
 * toString prints both fields after decrypt results.
 */
package com.qualeria.base.bean;

import com.sydabex.tvshop.StringDecryptor;

import java.util.List;

public class SupperADList {
	private int version;
	private List<SupportAD> list;

	public List<SupportAD> getList() {
		return list;
	}

	public int getVersion() {
		return version;
	}

	public boolean hasData() {
		return list != null && !list.isEmpty();
	}

	public void setList(List<SupportAD> list) {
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
