/*
 * Holds one suspected-lost record: its ID, face image, find time and place, coordinates, phone
 * number, picture lists, and read and push flags. Fields start null except the two flags, which
 * start false. The two picture lists are created on first use. Each list also has an overloaded
 * setter that takes one URL and appends it instead of replacing the list.
 */
package com.telvorio.rjxz.yssc;

import java.util.ArrayList;
import java.util.List;

public class SuspectedLostObject {

	private String susLostID;// 疑似丢失记录ID
	private String facePicUrl;// 脸部图片URL
	private String findTime;// 发现时间
	private String describe;// 详细说明
	private String findAddress;// 发现地址
	private String findAddressGPSX;// 经度
	private String findAddressGPSY;// 纬度
	private List<String> facePicUrlList;// 脸部图片URL列表
	private List<String> oriPicUrlList;// 现场图片URL列表
	private String telNum;// 手机号码
	private String diffusionURL;// 扩散图片URL
	/**
	 * Boxed Boolean that defaults to false, so getIsRead returns false unless a setter stores
	 * something else.
	 */
	private Boolean isRead = false;// 是否已读
	private String babyInfoID;
	private Boolean ispush = false;

	public String getSusLostID() {
		return susLostID;
	}

	public void setSusLostID(String susLostID) {
		this.susLostID = susLostID;
	}

	public String getFacePicUrl() {
		return facePicUrl;
	}

	public void setFacePicUrl(String facePicUrl) {
		this.facePicUrl = facePicUrl;
	}

	public String getFindTime() {
		return findTime;
	}

	public void setFindTime(String findTime) {
		this.findTime = findTime;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getFindAddress() {
		return findAddress;
	}

	public void setFindAddress(String findAddress) {
		this.findAddress = findAddress;
	}

	public String getFindAddressGPSX() {
		return findAddressGPSX;
	}

	public void setFindAddressGPSX(String findAddressGPSX) {
		this.findAddressGPSX = findAddressGPSX;
	}

	public String getFindAddressGPSY() {
		return findAddressGPSY;
	}

	public void setFindAddressGPSY(String findAddressGPSY) {
		this.findAddressGPSY = findAddressGPSY;
	}

	/**
	 * Never returns null: a missing list, including one set to null through the setter, is
	 * replaced by an empty list that is kept for later calls.
	 */
	public List<String> getFacePicUrlList() {
		if (facePicUrlList == null) {
			facePicUrlList = new ArrayList<>();
		}
		return facePicUrlList;
	}

	/**
	 * Stores the caller's list object itself, so later appends through the one-URL overload change
	 * that same list.
	 */
	public void setFacePicUrlList(List<String> facePicUrlList) {
		this.facePicUrlList = facePicUrlList;
	}

	/**
	 * Appends one URL rather than replacing the list; calling it with a and then b gives [a, b].
	 */
	public void setFacePicUrlList(String faceurl) {
		if (facePicUrlList == null) {
			facePicUrlList = new ArrayList<>();
		}
		facePicUrlList.add(faceurl);
	}

	public List<String> getOriPicUrlList() {
		if (oriPicUrlList == null) {
			oriPicUrlList = new ArrayList<>();
		}
		return oriPicUrlList;
	}

	public void setOriPicUrlList(List<String> oriPicUrlList) {
		this.oriPicUrlList = oriPicUrlList;
	}

	/**
	 * Follows the same append rule as the face list: each call adds one scene picture URL.
	 */
	public void setOriPicUrlList(String url) {
		if (oriPicUrlList == null) {
			oriPicUrlList = new ArrayList<>();
		}
		oriPicUrlList.add(url);
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getDiffusionURL() {
		return diffusionURL;
	}

	public void setDiffusionURL(String diffusionURL) {
		this.diffusionURL = diffusionURL;
	}

	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}

	public String getBabyInfoID() {
		return babyInfoID;
	}

	public void setBabyInfoID(String babyInfoID) {
		this.babyInfoID = babyInfoID;
	}

	public Boolean getIspush() {
		return ispush;
	}

	public void setIspush(Boolean ispush) {
		this.ispush = ispush;
	}

}
