/*
 * Holds one friend entry as seven strings and converts it to and from a flat JSON object. fromJson
 * and toJson share the same keys ("jid", "name", "blocked", "pk3_exp", "pk3_mod", "maskingId",
 * "data"). OnlineDataObject calls both methods for every entry in its friend maps.
 */
package com.rensario.encchat.model;

import com.rensario.encchat.util.AppLogger;

import org.json.JSONObject;

public class OnlineFriend {
	private String jid;
	private String name;
	private String blocked;
	private String pk3Exp;
	private String pk3Mod;
	private String maskingId;
	private String data;
	
	/**
	 * Private no-arg constructor used only by fromJson, which then fills every field.
	 */
	private OnlineFriend(){
	}
	
	/**
	 * Leaves data null, so toJson omits the "data" key for objects built this way.
	 */
	public OnlineFriend(String jid, String uniqueName, String name,
			String pk3Exp, String pk3Mod, String blocked) {
		this.setJid(jid);
		this.setName(uniqueName);
		this.setBlocked(name);
		this.setPk3Exp(pk3Exp);
		this.setPk3Mod(pk3Mod);
		this.setMaskingId(blocked);
	}
	
	public OnlineFriend(String jid, String uniqueName, String name,
			String pk3Exp, String pk3Mod, String blocked, String data){
		this.setJid(jid);
		this.setName(uniqueName);
		this.setBlocked(name);
		this.setPk3Exp(pk3Exp);
		this.setPk3Mod(pk3Mod);
		this.setMaskingId(blocked);
		this.setData(data);
	}
	

	/**
	 * Never throws on a missing key: every field defaults to "", so a friend loaded from {} has
	 * empty strings, not nulls. jsonObject itself must be non-null.
	 */
	public static OnlineFriend fromJson(JSONObject jsonObject){
		OnlineFriend oFriend = new OnlineFriend();
		
		oFriend.setJid(jsonObject.optString("jid", ""));
		oFriend.setName(jsonObject.optString("name", ""));
		oFriend.setBlocked(jsonObject.optString("blocked", ""));
		oFriend.setPk3Exp(jsonObject.optString("pk3_exp", ""));
		oFriend.setPk3Mod(jsonObject.optString("pk3_mod", ""));
		oFriend.setMaskingId(jsonObject.optString("maskingId", ""));
		oFriend.setData(jsonObject.optString("data", ""));
		
		return oFriend;
	}
	
	/**
	 * Null fields are left out because org.json removes a key on a null put. Any exception is
	 * logged, and the object built so far is returned rather than null.
	 */
	public JSONObject toJson(){
		JSONObject jsonObject = new JSONObject();
		try{
			
			jsonObject.put("jid", this.getJid());
			jsonObject.put("name", this.getName());
			jsonObject.put("blocked", this.getBlocked());
			jsonObject.put("pk3_exp", this.getPk3Exp());
			jsonObject.put("pk3_mod", this.getPk3Mod());
			jsonObject.put("maskingId", this.getMaskingId());
			jsonObject.put("data", this.getData());
		}catch(Exception e){
			AppLogger.logError("OnlineDataObject_friend", "getJsonObject:e:"+e);
		}

		return jsonObject;
	}
	
	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getJid() {
		return jid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBlocked(String blocked) {
		this.blocked = blocked;
	}

	public String getBlocked() {
		return blocked;
	}

	public void setPk3Exp(String pk3Exp) {
		this.pk3Exp = pk3Exp;
	}

	public String getPk3Exp() {
		return pk3Exp;
	}

	public void setPk3Mod(String pk3Mod) {
		this.pk3Mod = pk3Mod;
	}

	public String getPk3Mod() {
		return pk3Mod;
	}

	public void setMaskingId(String maskingId) {
		this.maskingId = maskingId;
	}

	public String getMaskingId() {
		return maskingId;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
	
	
	

	
}
