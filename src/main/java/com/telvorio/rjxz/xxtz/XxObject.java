package com.telvorio.rjxz.xxtz;

/**
 * 消息
 */
public class XxObject {
	private String msgReceiveID;
	private String peopleID;
	private String addTime;
	private String title;
	private String type;// 1 寻人启事, 2 疑似走失
	private String iconUrl;
	private String msgContent;
	private String lostAddress;
	private boolean isRead;
	private boolean check;// 显示勾选框
	private boolean choose;// 选中待删除

	public String getMsgReceiveID() {
		return msgReceiveID;
	}

	public void setMsgReceiveID(String msgReceiveID) {
		this.msgReceiveID = msgReceiveID;
	}

	public String getPeopleID() {
		return peopleID;
	}

	public void setPeopleID(String peopleID) {
		this.peopleID = peopleID;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getLostAddress() {
		return lostAddress;
	}

	public void setLostAddress(String lostAddress) {
		this.lostAddress = lostAddress;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean getChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
