/*
 * Maps one row of the ActiveAndroid table "lockdb" to an object that holds a lock key, a key name,
 * a user image URL and a user name. The plugin looks up the row whose keyname is "lock", rewrites
 * its image URL, or deletes it. The class is Serializable, so an instance can also be passed as a
 * serialized value.
 */
package com.galsara.el.lock;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "lockdb")
public class LockDB extends Model implements Serializable {

	@Column(name = "lockkey")
	public String lockkey;
	
	@Column(name = "keyname")
	private String keyName;

	@Column(name = "userimageurl")
	private String userImageUrl;
	
	@Column(name = "username") 
	private String userName;
	
	
	
	
	public String getUserImageUrl() {
		return userImageUrl;
	}
	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}
	public LockDB(String lockkey, String keyName, String userImageUrl, String userName) {
		this.lockkey = lockkey;
		this.keyName = keyName;
		this.userImageUrl=userImageUrl;
		this.userName=userName;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * ActiveAndroid builds rows loaded by queries through a no-argument constructor, so this one
	 * stays even though it sets nothing.
	 */
	public LockDB() {

	}

	public String getLockkey() {
		return lockkey;
	}

	public void setLockkey(String lockkey) {
		this.lockkey = lockkey;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

}
