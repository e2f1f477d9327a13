/*
 * ActiveAndroid model for table ABCDDB, with one row pairing an abcd value with a regname; the
 * values are set only through the two-argument constructor.
 */
package com.galsara.el.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 账号记录：abcd 与登录名 regname 的对应关系
 */
@Table(name = "ABCDDB")
public class ABCDDB extends Model {

	@Column(name = "abcd")
	private String abcd;

	@Column(name = "regname")
	private String regname;

	/**
	 * ActiveAndroid uses this no-argument constructor to create instances for rows it loads.
	 */
	public ABCDDB() {
	}

	public ABCDDB(String abcd, String regname) {
		this.abcd = abcd;
		this.regname = regname;
	}

	public String getAbcd() {
		return abcd;
	}

	public String getRegname() {
		return regname;
	}
}
