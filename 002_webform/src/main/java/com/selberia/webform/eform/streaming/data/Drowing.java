package com.selberia.webform.eform.streaming.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 한 페이지의 자유 필기(펜) 데이터.
 * width, height : 클라이언트 캔버스 크기
 * points        : color, alpha, penWidth, x, y, x, y, ..., "/" 로 끝나는 stroke 의 반복
 */
@JsonAutoDetect
@JsonIgnoreProperties(ignoreUnknown = true)
public class Drowing {
	private int width;
	private int height;
	private List<String> points;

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
	public List<String> getPoints() {
		return points;
	}
	public void setPoints(List<String> points) {
		this.points = points;
	}

	@Override
	public String toString() {
		return "Drowing [width=" + width + ", height=" + height + ", points=" + points + "]";
	}
}
