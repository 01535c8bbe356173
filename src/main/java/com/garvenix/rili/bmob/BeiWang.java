/*
 * Bmob cloud record for a memo. The class extends BmobObject, and its private fields, each with a
 * getter and setter, are what a saved object carries. The kind flags are kept as strings rather
 * than booleans. The memo time is a BmobDate, while the reminder time is plain text. The record
 * also holds the id of the owning user and a sqlite3id value.
 */
package com.garvenix.rili.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;

public class BeiWang extends BmobObject {
	private String isWenBen;//是否文本备忘
	private String isYuYin;//是否语音备忘
	private String isInCloud;
	private String neirong;
	/**
	 * A Float wrapper rather than a primitive, so an unset duration stays null instead of 0.
	 */
	private Float luyinshichang;
	private BmobDate shijian;
	/**
	 * Stored as a String, unlike shijian, so it is not typed as a date in the record.
	 */
	private String tixingshijian;
	private String sqlite3id;
	private String userId;


	public String getIsWenBen() {
		return isWenBen;
	}

	public void setIsWenBen(String isWenBen) {
		this.isWenBen = isWenBen;
	}

	public String getIsYuYin() {
		return isYuYin;
	}

	public void setIsYuYin(String isYuYin) {
		this.isYuYin = isYuYin;
	}

	public String getIsInCloud() {
		return isInCloud;
	}

	public void setIsInCloud(String isInCloud) {
		this.isInCloud = isInCloud;
	}

	public String getNeirong() {
		return neirong;
	}

	public void setNeirong(String neirong) {
		this.neirong = neirong;
	}

	public Float getLuyinshichang() {
		return luyinshichang;
	}

	public void setLuyinshichang(Float luyinshichang) {
		this.luyinshichang = luyinshichang;
	}

	public BmobDate getShijian() {
		return shijian;
	}

	public void setShijian(BmobDate shijian) {
		this.shijian = shijian;
	}

	public String getTixingshijian() {
		return tixingshijian;
	}

	public void setTixingshijian(String tixingshijian) {
		this.tixingshijian = tixingshijian;
	}

	public String getSqlite3id() {
		return sqlite3id;
	}

	public void setSqlite3id(String sqlite3id) {
		this.sqlite3id = sqlite3id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
