package com.quavador.weiyu.bean;

/**
 * One phrase: a word or a sentence, or a bookmark or collection row that points at one (resId).
 */
public class OneItemBean {
	public int id;
	public int resId;
	public String VVText;
	public String CNText;
	public String audio;
	public String attr;
	public String type;
}
