/*
 * Holds one home-page slot filled by Gson from JSON. The annotations map short server keys onto
 * the Java fields, and unannotated fields keep their own names as keys. slotType decides what the
 * slot opens, and the isSlot methods test it against the SLOT_TYPE constants. showType is read
 * through getType. Category, channel and commodity fields carry the slot's target, while link and
 * its two link sizes feed hasImageData.
 */
package com.qualeria.base.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

/**
 * 主页广告位
 */
public class MainDataSlot {
	/**
	 * Values of slotType. An int left at 0, because the JSON had no "type" key, matches none of
	 * them, so all three isSlot methods then return false.
	 */
	public static final int SLOT_TYPE_LIVE = 1;
	public static final int SLOT_TYPE_VIDEO = 2;
	public static final int SLOT_TYPE_CLAZZ = 3;

	/**
	 * Values of showType, read back through getType and written through setType.
	 */
	public static final int TYPE_ONLEY_PIC = 1;
	public static final int TYPE_HAS_DETAIL = 2;

	private String name;
	@SerializedName("img")
	private String imageUrl;
	@SerializedName("source")
	private String videoUrl;// 视频或直播源地址
	@SerializedName("type")
	private int slotType;
	@SerializedName("way")
	private int showType;
	/**
	 * The JSON key "width" fills row and "height" fills column, so the getters follow the field
	 * names, not the key names.
	 */
	@SerializedName("width")
	private int row;// 行占比
	@SerializedName("height")
	private int column;// 列占比
	@SerializedName("class_id")
	private String clazzId;// 一级分类id
	@SerializedName("sonclass_id")
	private String secondClazzId;// 二级分类id
	@SerializedName("channel_id")
	private String channelId;// 频道id
	@SerializedName("link_width")
	private int lineWidth;
	@SerializedName("link_height")
	private int lineHeight;
	/**
	 * Unannotated, so Gson reads link and the commodity_ fields under their own field names.
	 */
	private String link;
	private String commodity_id;// 商品id
	private String commodity_name;// 商品名称
	private String commodity_price;// 商品价格
	// 广告位分类信息
	@SerializedName("class_name")
	private String clazzName;// 分类名
	/**
	 * The key here is "sonClass_name" with a capital C, while the id uses "sonclass_id". Gson
	 * matches keys by exact case.
	 */
	@SerializedName("sonClass_name")
	private String secondClazzName;// 二级分类名称
	@SerializedName("channel_name")
	private String channelName;// 频道名称

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public int getColumn() {
		return column;
	}

	public String getCommodity_id() {
		return commodity_id;
	}

	public String getCommodity_name() {
		return commodity_name;
	}

	public String getCommodity_price() {
		return commodity_price;
	}

	public String getFirstClazzId() {
		return clazzId;
	}

	public String getFirstClazzName() {
		return clazzName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public int getRow() {
		return row;
	}

	public String getSecondClazzId() {
		return secondClazzId;
	}

	public String getSecondClazzName() {
		return secondClazzName;
	}

	public int getSlotType() {
		return slotType;
	}

	/**
	 * Returns showType, which came from the JSON "way" key; slotType has its own getter.
	 */
	public int getType() {
		return showType;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * True only when link is neither null nor empty (TextUtils.isEmpty covers both) and both link
	 * sizes are nonzero. For example, a set link with lineWidth 300 and lineHeight 0 gives false,
	 * and negative sizes still pass.
	 */
	public boolean hasImageData() {
		return !TextUtils.isEmpty(link) && lineWidth != 0 && lineHeight != 0;
	}

	public boolean isSlotClazz() {
		return slotType == SLOT_TYPE_CLAZZ;
	}

	public boolean isSlotLive() {
		return slotType == SLOT_TYPE_LIVE;
	}

	public boolean isSlotVideo() {
		return slotType == SLOT_TYPE_VIDEO;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setCommodity_id(String commodity_id) {
		this.commodity_id = commodity_id;
	}

	public void setCommodity_name(String commodity_name) {
		this.commodity_name = commodity_name;
	}

	public void setCommodity_price(String commodity_price) {
		this.commodity_price = commodity_price;
	}

	public void setFirstClazzId(String clazzId) {
		this.clazzId = clazzId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setSecondClazzId(String secondClazzId) {
		this.secondClazzId = secondClazzId;
	}

	public void setSlotType(int slotType) {
		this.slotType = slotType;
	}

	public void setType(int showType) {
		this.showType = showType;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Builds a debug string by concatenation: the result of StringDecryptor.decrypt goes before
	 * each field, a single quote after each string field, and "}" at the end. Null fields print as
	 * "null", and clazzName, secondClazzName and channelName are left out.
	 */
	@Override
	public String toString() {
		return StringDecryptor.decrypt("")
				+ name
				+ "'"
				+ StringDecryptor.decrypt("")
				+ imageUrl
				+ "'"
				+ StringDecryptor.decrypt("")
				+ videoUrl
				+ "'"
				+ StringDecryptor.decrypt("")
				+ slotType
				+ StringDecryptor.decrypt("")
				+ showType
				+ StringDecryptor.decrypt("")
				+ row
				+ StringDecryptor.decrypt("")
				+ column
				+ StringDecryptor.decrypt("")
				+ clazzId
				+ "'"
				+ StringDecryptor.decrypt("")
				+ channelId
				+ "'"
				+ StringDecryptor.decrypt("")
				+ link
				+ "'"
				+ StringDecryptor.decrypt("")
				+ secondClazzId
				+ "'"
				+ StringDecryptor.decrypt("")
				+ commodity_id
				+ "'"
				+ StringDecryptor.decrypt("")
				+ commodity_name
				+ "'"
				+ StringDecryptor.decrypt("")
				+ commodity_price
				+ "'"
				+ StringDecryptor.decrypt("")
				+ lineWidth
				+ StringDecryptor.decrypt("")
				+ lineHeight + "}";
	}

}
