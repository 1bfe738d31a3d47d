/*
 * Describes one image operation on a page: a command string, an angle, and an x, y, width, height
 * rectangle. Every number is a plain int, so any value the JSON leaves out reads as 0, and the
 * class itself checks no ranges or commands. Unknown JSON properties are ignored.
 */
package com.selberia.webform.sform.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 이미지 처리 항목 (command: rotate/crop/mask, pageNo 1부터, 좌상단 기준 픽셀 영역)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageProcessOption {
	private String command;
	private int pageNo;
	private int angle;
	private int x;
	private int y;
	private int width;
	private int height;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		// Prints every field, including angle and the rectangle, whatever the command.
		return "ImageProcessOption [command=" + command + ", pageNo=" + pageNo + ", angle=" + angle + ", x=" + x
				+ ", y=" + y + ", width=" + width + ", height=" + height + "]";
	}
}
