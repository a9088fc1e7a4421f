/*
 * Describes one product filled by Gson from JSON. It uses the same slot keys as the home-page slot
 * ("img", "source", "type", "way", "width", "height" and the class ids), plus price, brand,
 * category and supplier fields under their own names. getJsonObj turns the object into an org.json
 * JSONObject through a Gson round trip and caches the result. Several accessors differ in name
 * from their fields: getPlatform reads supplier_name, getBrand reads brand_name and getCategory
 * reads category_name.
 */
package com.qualeria.base.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sydabex.tvshop.StringDecryptor;

import org.json.JSONObject;

/**
 * 商品实体，可转换为 JSONObject
 */
public class ShopGood {
	/**
	 * Same values as in MainDataSlot, tested by isSlotLive, isSlotVideo and isSlotClazz; a
	 * slotType of 0 matches none of them.
	 */
	public static final int SLOT_TYPE_LIVE = 1;
	public static final int SLOT_TYPE_VIDEO = 2;
	public static final int SLOT_TYPE_CLAZZ = 3;

	public static final int TYPE_ONLEY_PIC = 1;
	public static final int TYPE_HAS_DETAIL = 2;

	private String id;
	private String name;
	@SerializedName("img")
	private String imageUrl;
	/**
	 * Unannotated, so its JSON key is "imageBigUrl" itself.
	 */
	private String imageBigUrl;
	@SerializedName("source")
	private String videoUrl; // 视频或直播源地址
	@SerializedName("type")
	private int slotType;
	@SerializedName("way")
	private int showType; // 是否有打开详情
	@SerializedName("width")
	private int row; // 行占比
	@SerializedName("height")
	private int column; // 列占比
	private int price;
	@SerializedName("class_name")
	private String clazzName;// 分类名
	/**
	 * Here the key is all lowercase "sonclass_name", and Gson matches it by exact case.
	 */
	@SerializedName("sonclass_name")
	private String secondClazzName;// 二级分类名称
	private String category_name;// 品类
	private String brand_name;// 品牌
	private long favTime;
	private String supplier_name; // 供应商
	private String supplier_id; // 供应商id
	private String brand_id; // 品牌id
	private String category_id; // 品类id

	@SerializedName("class_id")
	private String clazzId;// 一级分类id
	@SerializedName("sonclass_id")
	private String secondClazzId;// 二级分类id

	/**
	 * Cache for getJsonObj; it stays null until the first successful call.
	 */
	private JSONObject jsonObject;

	public String getBrand() {
		return brand_name;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public String getCategory() {
		return category_name;
	}

	public String getCategory_id() {
		return category_id;
	}

	public int getColumn() {
		return column;
	}

	public long getFavTime() {
		return favTime;
	}

	public String getFirstClazzId() {
		return clazzId;
	}

	public String getFirstClazzName() {
		return clazzName;
	}

	public String getId() {
		return id;
	}

	public String getImageBigUrl() {
		return imageBigUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Serializes this object with a new Gson into a JSON string, then parses that string into a
	 * JSONObject and keeps it. Later calls return the same cached object, so changes made through
	 * setters afterward do not show in it. On any exception the stack trace is printed and null is
	 * returned, which leaves the cache empty so the next call tries again. The cache field is
	 * still null during serialization, and Gson skips null fields by default, so the cache does
	 * not end up inside its own JSON.
	 */
	public JSONObject getJsonObj() {
		if (jsonObject != null)
			return jsonObject;

		try {
			Gson gson = new Gson();
			String json = gson.toJson(this);
			jsonObject = new JSONObject(json);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getName() {
		return name;
	}

	/**
	 * Platform here means supplier_name, and setPlatform writes the same field.
	 */
	public String getPlatform() {
		return supplier_name;
	}

	public int getPrice() {
		return price;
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

	public String getSupplier_id() {
		return supplier_id;
	}

	public int getType() {
		return showType;
	}

	public String getVideoUrl() {
		return videoUrl;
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

	public void setBrand(String brand) {
		this.brand_name = brand;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setCategory(String category) {
		this.category_name = category;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public void setFavTime(long favTime) {
		this.favTime = favTime;
	}

	public void setFirstClazzId(String clazzId) {
		this.clazzId = clazzId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageBigUrl(String imgBigUrl) {
		this.imageBigUrl = imgBigUrl;
	}

	public void setImageUrl(String imgUrl) {
		this.imageUrl = imgUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlatform(String platform) {
		this.supplier_name = platform;
	}

	public void setPrice(int price) {
		this.price = price;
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

	public void setSupplier_id(String supplier_id) {
		this.supplier_id = supplier_id;
	}

	public void setType(int showType) {
		this.showType = showType;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Prints every field except jsonObject, clazzName and secondClazzName. A decrypt result goes
	 * before each field and a single quote after each string field.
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
				+ imageBigUrl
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
				+ price
				+ StringDecryptor.decrypt("")
				+ category_name
				+ "'"
				+ StringDecryptor.decrypt("")
				+ brand_name
				+ "'"
				+ StringDecryptor.decrypt("")
				+ favTime
				+ StringDecryptor.decrypt("")
				+ supplier_name
				+ "'"
				+ StringDecryptor.decrypt("")
				+ supplier_id
				+ "'"
				+ StringDecryptor.decrypt("")
				+ brand_id
				+ "'"
				+ StringDecryptor.decrypt("")
				+ category_id
				+ "'"
				+ StringDecryptor.decrypt("")
				+ clazzId
				+ "'"
				+ StringDecryptor.decrypt("")
				+ secondClazzId + "'}";
	}

}
