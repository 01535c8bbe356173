/*
 * A Bmob cloud object for one account, holding login name, password and nickname as strings behind
 * plain getters and setters.
 */
package com.garvenix.rili.bmob;

import cn.bmob.v3.BmobObject;

public class UserInfo extends BmobObject {
	private String zhanghao;//帐号
	private String mima;//密码
	private String nicheng;//昵称

	public String getZhanghao() {
		return zhanghao;
	}

	public void setZhanghao(String zhanghao) {
		this.zhanghao = zhanghao;
	}

	public String getMima() {
		return mima;
	}

	public void setMima(String mima) {
		this.mima = mima;
	}

	public String getNicheng() {
		return nicheng;
	}

	public void setNicheng(String nicheng) {
		this.nicheng = nicheng;
	}
}
