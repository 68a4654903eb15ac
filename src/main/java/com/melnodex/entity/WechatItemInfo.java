/*
 * Carries one group's details as strings plus two string lists, and lets them pass between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * exactly the same order, because a Parcel holds values by position, not by name. Adding a field
 * means adding it at the same spot in both methods.
 */
package com.melnodex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信群信息
 */
public class WechatItemInfo implements Parcelable {

	private String id;
	private String title;
	private String image;
	private String content;
	private String barcodeQR;
	private String address;
	private String weixincode;
	private String is_recommend;
	private String updatetime;
	private String createtime;
	private String leader_des;
	/**
	 * Declared as List but read back from a parcel as an ArrayList, so any other List
	 * implementation set here comes back as an ArrayList after a round trip.
	 */
	private List<String> flags;
	private ArrayList<String> friends;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBarcodeQR() {
		return barcodeQR;
	}

	public void setBarcodeQR(String barcodeQR) {
		this.barcodeQR = barcodeQR;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWeixincode() {
		return weixincode;
	}

	public void setWeixincode(String weixincode) {
		this.weixincode = weixincode;
	}

	public String getIs_recommend() {
		return is_recommend;
	}

	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getLeader_des() {
		return leader_des;
	}

	public void setLeader_des(String leader_des) {
		this.leader_des = leader_des;
	}

	public List<String> getFlags() {
		return flags;
	}

	public void setFlags(List<String> flags) {
		this.flags = flags;
	}

	public ArrayList<String> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<String> friends) {
		this.friends = friends;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(image);
		dest.writeString(content);
		dest.writeString(barcodeQR);
		dest.writeString(address);
		dest.writeString(weixincode);
		dest.writeString(is_recommend);
		dest.writeString(updatetime);
		dest.writeString(createtime);
		dest.writeString(leader_des);
		// writeStringList accepts a null list and marks it, so createStringArrayList reads it back
		// as null rather than as an empty list.
		dest.writeStringList(this.flags);
		dest.writeStringList(friends);
	}

	public static final Parcelable.Creator<WechatItemInfo> CREATOR = new Parcelable.Creator<WechatItemInfo>() {

		@Override
		public WechatItemInfo createFromParcel(Parcel source) {
			// Fields are assigned directly, without setters, and the read order mirrors
			// writeToParcel line for line.
			WechatItemInfo info = new WechatItemInfo();
			info.id = source.readString();
			info.title = source.readString();
			info.image = source.readString();
			info.content = source.readString();
			info.barcodeQR = source.readString();
			info.address = source.readString();
			info.weixincode = source.readString();
			info.is_recommend = source.readString();
			info.updatetime = source.readString();
			info.createtime = source.readString();
			info.leader_des = source.readString();
			info.flags = source.createStringArrayList();
			info.friends = source.createStringArrayList();
			return info;
		}

		@Override
		public WechatItemInfo[] newArray(int size) {
			// Used when an array of these is unparcelled; the elements start as null.
			return new WechatItemInfo[size];
		}
	};
}
