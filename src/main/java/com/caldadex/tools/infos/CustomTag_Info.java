/*
 * Pairs a tag's text with a boolean click state. Both are set by the constructor and can change
 * later; for example, setClick(!isClick()) toggles the state.
 */
package com.caldadex.tools.infos;

/**
 * 自定义标签
 */
public class CustomTag_Info {

	private String tagName;// 标签名
	private boolean isClick;// 是否处于点击状态

	public CustomTag_Info(String tagName, boolean isClick) {
		super();
		this.tagName = tagName;
		this.isClick = isClick;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public boolean isClick() {
		return isClick;
	}

	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

}
