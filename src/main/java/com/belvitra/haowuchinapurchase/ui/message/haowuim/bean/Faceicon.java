/*
 * Plain holder for an image file to send: a path and a file name, both null until they are set.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.bean;

/**
 * 要作为图片发送的文件：表情图或相册/相机的图片
 */
public class Faceicon {

	/** file:// 开头的地址 */
	private String path;
	private String fileName;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
