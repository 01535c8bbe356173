/*
 * Checks account, password, nickname and body strings against length ranges measured by length(),
 * where each character in U+4E00–U+9FA5 counts 1 and any other 0.5; one stateless shared instance
 * serves every caller.
 */
package com.garvenix.rili.yanzheng;

public class YanZheng {
	
	private static final YanZheng yanzheng=new YanZheng();
	private YanZheng(){}
	public static YanZheng getInstance(){
		return yanzheng;
	}
	
	public boolean zhanghao(String zhanghao)
	{
		// Trimmed weighted length must be 3 to 12, so 6 to 24 ASCII characters or 3 to 12
		// ideographs; a null argument throws NullPointerException.
		if(YanZheng.length(zhanghao.trim())<3||YanZheng.length(zhanghao.trim())>12)
		{
			return false;
		}
		return true;
	}
	
	public boolean mima(String mima)
	{
		if(YanZheng.length(mima.trim())<3.0||YanZheng.length(mima.trim())>9.0)
		{
			return false;
		}
		return true;		
	}
	
	public boolean nicheng(String nicheng)
	{
		// Not trimmed, so leading and trailing spaces add 0.5 each.
		if(length(nicheng)<2.0||length(nicheng)>8.0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * 返回字符串的长度例如1个汉字长度就是1,num=2,ABC num=1.5
	 */
	public static double length(String value) {
			double valueLength = 0.0;
			String chinese = "[\u4e00-\u9fa5]";
			// 获取字段值的长度，如果含中文字符，则每个中文字符长度为1，否则为0.5
			for (int i = 0; i < value.length(); i++) {
				// 获取一个字符
				String temp = value.substring(i, i + 1);
				// 判断是否为中文字符
				if (temp.matches(chinese)) {
					// 中文字符长度为1
					valueLength += 1;
				} else {
					// 其他字符长度为0.5
					valueLength += 0.5;
				}
			}
			return valueLength;
	}
	
	public boolean xiaohua(String body)
	{
		// Needs at least 20 ASCII characters or 10 ideographs after trimming.
		if(length(body.trim())<10.0)
		{
			return false;
		}
		return true;
	}
}
