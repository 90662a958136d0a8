/*
 * Holds a float x, y position and an int index that LineSimplifier.simplify overwrites with -1 to
 * mark the point dropped; equality stays the inherited reference check.
 */
package heartrate.tools;

import java.io.Serializable;

public class Point2 implements Serializable{

	// 属性
	private float posX =0;
	private float posY =0;
	private int index =0;
	
	// 构造函数
	public Point2(float x, float y, int idx){
		this.posX = x;
		this.posY = y;
		this.index = idx;
	}
	
	// 设置和取值函数
	public float getPosX() {
		return posX;
	}
	public float getPosY() {
		return posY;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int i) {
		this.index = i;
	}
	
}
