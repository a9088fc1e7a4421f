/*
 * Models a shop category as a tree. The JSON "update" key fills child ShopClazz objects of the
 * same type, "stalls" fills the goods of this category, and "screen" fills its filter data. The
 * list getters return an empty list in place of null, while hasChildClazz and hasGoodList read the
 * fields directly to test for real content.
 */
package com.qualeria.base.bean;

import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类实体
 */
public class ShopClazz {
	/**
	 * Public, so it can be written without setVersion; getVersion widens it to long.
	 */
	public int version;

	private String name;
	private int type;
	private String md5;
	private String url; // 图片地址
	private String imgHost; // 图片接口
	private String id;

	@SerializedName("update")
	private List<ShopClazz> shopClazzList;
	@SerializedName("stalls")
	private List<ShopGood> shopGoodList;
	@SerializedName("screen")
	private List<FilterData> filterList;

	/**
	 * No-argument constructor for Gson. The other constructor builds a bare entry with only id and
	 * name set.
	 */
	public ShopClazz() {
	}

	public ShopClazz(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public List<FilterData> getFilterList() {
		return filterList;
	}

	public String getId() {
		return id;
	}

	public String getImgHost() {
		return imgHost;
	}

	public String getName() {
		return name;
	}

	/**
	 * When the field is null this returns a fresh ArrayList that is not stored, so items added to
	 * it are lost. Use setShopClazzList to attach children.
	 */
	public List<ShopClazz> getShopClazzList() {
		return shopClazzList == null ? new ArrayList<ShopClazz>()
				: shopClazzList;
	}

	public List<ShopGood> getShopGoodList() {
		return shopGoodList == null ? new ArrayList<ShopGood>() : shopGoodList;
	}

	public String getUrl() {
		return url;
	}

	public long getVersion() {
		return version;
	}

	public boolean hasChildClazz() {
		return shopClazzList != null && !shopClazzList.isEmpty();
	}

	public boolean hasGoodList() {
		return shopGoodList != null && !shopGoodList.isEmpty();
	}

	public void setFilterList(List<FilterData> filterList) {
		this.filterList = filterList;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgHost(String imgHost) {
		this.imgHost = imgHost;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShopClazzList(List<ShopClazz> shopClazzList) {
		this.shopClazzList = shopClazzList;
	}

	public void setShopGoodList(List<ShopGood> shopGoodList) {
		this.shopGoodList = shopGoodList;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Prints child categories and goods through their own toString, so a deep tree gives a long
	 * string. imgHost is not printed.
	 */
	@Override
	public String toString() {
		return StringDecryptor.decrypt("")
				+ version
				+ StringDecryptor.decrypt("")
				+ id
				+ "'"
				+ StringDecryptor.decrypt("")
				+ name
				+ "'"
				+ StringDecryptor.decrypt("")
				+ type
				+ StringDecryptor.decrypt("")
				+ md5
				+ "'"
				+ StringDecryptor.decrypt("")
				+ url
				+ "'"
				+ StringDecryptor.decrypt("")
				+ shopClazzList
				+ StringDecryptor.decrypt("")
				+ filterList
				+ StringDecryptor.decrypt("")
				+ shopGoodList + '}';
	}
}
