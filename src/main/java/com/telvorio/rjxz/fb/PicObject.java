/*
 * Holds one picture as it moves between PicActivity, FaceActivtiy and SaveSpActivtity inside
 * Intent extras. Before upload it holds the local path, MD5 and byte size. After upload it holds
 * the server URL, ID and dimensions. Two flags track whether the upload finished and whether it
 * succeeded, and a list holds the detected faces.
 */
package com.telvorio.rjxz.fb;

import com.telvorio.rjxz.RjxzApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//图片对象
public class PicObject implements Serializable {

	/**
	 * A fixed ID, so copies serialized into Intent extras read back into this class.
	 */
	private static final long serialVersionUID = -4946248405139748763L;

	private String localUrl;

	private String picUrl;

	private String picId;

	private int picWidth;
	
	private int picHeight;
	
	/**
	 * The file length in bytes, stored as text, which PicActivity sends as x:fsize.
	 */
	private String picSize;
	
	/**
	 * PicActivity uses this as both the server lookup value and the storage key.
	 */
	private String picMD5;
	
	private String PeopleID;
	
	private String PersonID;
	
	/**
	 * True once the picture's upload attempt has ended, whether it succeeded or not. isUploadSucc
	 * becomes true only when the server data has been filled in.
	 */
	private Boolean isUpload = false;
	
	private Boolean isUploadSucc = false;
	
	private String IdentifyFaceID;
	
	/**
	 * Copied from RjxzApplication.xzk when the object is built, so later changes to that field do
	 * not reach existing objects.
	 */
	private String XZK = RjxzApplication.xzk;
	
	private String FacePicUrlList;
	
	private String AllPersonIDListInPic;
	
	private Boolean isDownLoad = false;
	
	/**
	 * Each map holds the keys x, y, Length and FaceID as strings. It starts empty rather than
	 * null.
	 */
	private List<HashMap<String, String>> faceList = new ArrayList<HashMap<String, String>>();

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public int getPicWidth() {
		return picWidth;
	}

	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}
	public int getPicHeight() {
		return picHeight;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	public String getPicSize() {
		return picSize;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	public String getPicMD5() {
		return picMD5;
	}

	public void setPicMD5(String picMD5) {
		this.picMD5 = picMD5;
	}

	public List<HashMap<String, String>> getFaceList() {
		return faceList;
	}

	public void setFaceList(List<HashMap<String, String>> faceList) {
		this.faceList = faceList;
	}

	/**
	 * Appends without checking for duplicates, so detecting the same picture twice adds its faces
	 * twice.
	 */
	public void addFaceList(HashMap<String, String> face){
		this.faceList.add(face);
	}
	
	public Boolean getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(Boolean isUpload) {
		this.isUpload = isUpload;
	}

	public Boolean getIsUploadSucc() {
		return isUploadSucc;
	}

	public void setIsUploadSucc(Boolean isUploadSucc) {
		this.isUploadSucc = isUploadSucc;
	}

	public String getIdentifyFaceID() {
		return IdentifyFaceID;
	}

	public void setIdentifyFaceID(String identifyFaceID) {
		IdentifyFaceID = identifyFaceID;
	}

	public String getXZK() {
		return XZK;
	}

	public void setXZK(String xZK) {
		XZK = xZK;
	}

	public String getPeopleID() {
		return PeopleID;
	}

	public void setPeopleID(String peopleID) {
		PeopleID = peopleID;
	}

	/**
	 * SaveSpActivtity sends this value from its first picture as PersonID, and keeps the last
	 * returned one in PERSONID.
	 */
	public String getPersonID() {
		return PersonID;
	}

	public void setPersonID(String personID) {
		PersonID = personID;
	}

	public String getFacePicUrlList() {
		return FacePicUrlList;
	}

	public void setFacePicUrlList(String facePicUrlList) {
		FacePicUrlList = facePicUrlList;
	}

	public String getAllPersonIDListInPic() {
		return AllPersonIDListInPic;
	}

	public void setAllPersonIDListInPic(String allPersonIDListInPic) {
		AllPersonIDListInPic = allPersonIDListInPic;
	}

	public Boolean getIsDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(Boolean isDownLoad) {
		this.isDownLoad = isDownLoad;
	}
	
	
}
