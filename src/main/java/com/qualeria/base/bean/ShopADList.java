/*
 * Holds ad data parsed by Gson: a version and a list of ChannelAD read from the JSON "info" key.
 * Each ChannelAD has an image URL under "img", a size, and a list of sub-channel strings under
 * "adList". hasData and hasChannelData both return false for a null or empty list.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

import java.util.List;

/**
 * 广告数据
 */
public class ShopADList {
	@SerializedName("info")
	private List<ChannelAD> list;
	private long version;

	public List<ChannelAD> getList() {
		return list;
	}

	public long getVersion() {
		return version;
	}

	public boolean hasData() {
		return list != null && !list.isEmpty();
	}

	public void setList(List<ChannelAD> list) {
		this.list = list;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * The unannotated fields id, name, height and width use their own names as JSON keys.
	 */
	public static class ChannelAD {
		private String id;
		private String name;
		@SerializedName("img")
		private String url;
		private int height;
		private int width;

		@SerializedName("adList")
		private List<String> channelList;// 子频道数据

		public List<String> getChannelList() {
			return channelList;
		}

		public int getHeight() {
			return height;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public boolean hasChannelData() {
			return channelList != null && !channelList.isEmpty();
		}

		public void setChannelList(List<String> channelList) {
			this.channelList = channelList;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		/**
		 * Concatenates decrypt results with the fields, quoting id, name and url, and prints
		 * channelList through the list's own toString.
		 */
		@Override
		public String toString() {
			return StringDecryptor.decrypt("")
					+ id
					+ "'"
					+ StringDecryptor.decrypt("")
					+ name
					+ "'"
					+ StringDecryptor.decrypt("")
					+ url
					+ "'"
					+ StringDecryptor.decrypt("")
					+ width
					+ StringDecryptor.decrypt("")
					+ height
					+ StringDecryptor.decrypt("")
					+ channelList + '}';
		}
	}
}
