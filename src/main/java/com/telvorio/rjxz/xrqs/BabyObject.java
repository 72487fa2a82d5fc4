/*
 * Holds one record's text fields, lists of picture, face and contact URLs or numbers, two flags
 * and a cached share-image URL. Each list can be set whole or grown one entry at a time through a
 * single-String setter overload that creates the list on first use. getBabyface and getLxfs never
 * return null, because they create an empty list on first read. getBabypic has no such guard.
 */
package com.telvorio.rjxz.xrqs;

import java.util.ArrayList;
import java.util.List;

public class BabyObject {
	
	private String babyinfoID;      //"BabyinfoID"
	
	
	private String name;           //"Name"
	private String age;            //"Age"
	private String stature;        //"Stature"
	private String  gender;        //"Gender"
	private String  zssj;          //"zssjStr"
	private String  zsdd;          //"zsdd"
	private String  tzms;          //"tzms"
	
	/**
	 * Stays null until a setter runs, and getBabypic returns it unchanged, so callers of that
	 * getter must handle null.
	 */
	private List<String>babypic;        //宝贝照片
	private List<String> babyface;     //宝贝头像
	
	private String lxr;                                           //附加信息的联系人
	private List<String> lxfs;        //附加信息联系方式
	
	/**
	 * Both flags start false, but as Boolean objects their setters accept null, and unboxing a
	 * null value throws NullPointerException.
	 */
	private Boolean ischoose = false;
	private String xjzz;
    private Boolean islost = false;
    
    /**
     * XrqsAdapter stores the WeiboPicUrl here after its first Diffusion request, so later shares
     * of the same record skip the network call.
     */
    private String diffusionURL;          //分享出来的照片
	
	public String getBabyinfoID() {
		return babyinfoID;
	}
	public void setBabyinfoID(String babyinfoID) {
		this.babyinfoID = babyinfoID;
	}
	public  String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getStature() {
		return stature;
	}
	public void setStature(String stature) {
		this.stature = stature;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getZssj() {
		return zssj;
	}
	public void setZssj(String zssj) {
		this.zssj = zssj;
	}
	public String getZsdd() {
		return zsdd;
	}
	public void setZsdd(String zsdd) {
		this.zsdd = zsdd;
	}
	public String getTzms() {
		return tzms;
	}
	public void setTzms(String tzms) {
		this.tzms = tzms;
	}
	public List<String> getBabypic() {
		return babypic;
	}
	public void setBabypic(List<String> babypic) {
		this.babypic = babypic;
	}
	/**
	 * This overload appends one URL rather than replacing the list, so two calls give a
	 * two-element list. After setBabypic(List), it appends to the caller's own list.
	 */
	public void setBabypic(String url) {
		if (this.babypic==null) {
			this.babypic = new ArrayList<String>();
		}
		this.babypic.add(url);
	}
	public List<String> getBabyface() {
		// Created lazily here as well as in the appending setter, so callers such as XrqsAdapter
		// can call get(0) or size() without a null check.
		if (babyface==null) {
			babyface = new ArrayList<String>();
		}
		return babyface;
	}
	public void setBabyface(List<String> babyface) {
		this.babyface = babyface;
	}
	public void setBabyface(String faceurl) {
		if (this.babyface==null) {
			this.babyface = new ArrayList<String>();
		}
		this.babyface.add(faceurl);
	}
	public String getLxr() {
		return lxr;
	}
	public void setLxr(String lxr) {
		this.lxr = lxr;
	}
	public List<String> getLxfs() {
		if (lxfs==null) {
			lxfs = new ArrayList<String>();
		}
		return lxfs;
	}
	public void setLxfs(List<String> lxfs) {
		this.lxfs = lxfs;
	}
	/**
	 * Appends one number. XrqsAdapter shows a no-phone message when this list's size is 0, and
	 * otherwise offers one call entry per number.
	 */
	public void setLxfs(String phone) {
		if (this.lxfs==null) {
			this.lxfs = new ArrayList<String>();
		}
		lxfs.add(phone);		
	}
	public Boolean getIschoose() {
		return ischoose;
	}
	public void setIschoose(Boolean ischoose) {
		this.ischoose = ischoose;
	}
	public String getXjzz() {
		return xjzz;
	}
	public void setXjzz(String xjzz) {
		this.xjzz = xjzz;
	}
	public Boolean getIslost() {
		return islost;
	}
	public void setIslost(Boolean islost) {
		this.islost = islost;
	}
	public String getDiffusionURL() {
		return diffusionURL;
	}
	public void setDiffusionURL(String diffusionURL) {
		this.diffusionURL = diffusionURL;
	}
	
}
