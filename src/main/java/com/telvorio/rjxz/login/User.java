package com.telvorio.rjxz.login;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户
 */
public class User {
	private String address;
	private String nickName;
	private String phoneNum;
	private List<String> telNum = new ArrayList<String>();
	private boolean permitForSL;// 是否可以上传疑似走失

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public List<String> getTelNum() {
		return telNum;
	}

	public void addTel(String tel) {
		// 服务器返回空列表"[]"时会解析出一个空串
		if (tel != null && tel.trim().length() > 0)
			telNum.add(tel);
	}

	public boolean getPermitForSL() {
		return permitForSL;
	}

	public void setPermitForSL(boolean permitForSL) {
		this.permitForSL = permitForSL;
	}
}
