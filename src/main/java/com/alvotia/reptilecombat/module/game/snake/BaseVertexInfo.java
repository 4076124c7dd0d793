/*
 * Writes the six vertices of a quad, two triangles as 18 floats of x, y and z, into a float array
 * at an offset, scaling x and y by GameConfig.speedScale. fillRectVertices takes a center and size
 * aligned to the axes. fillLineVertices takes a center, a half-diagonal vector and an angle, and
 * rotates the corners by that angle.
 */
package com.alvotia.reptilecombat.module.game.snake;

import app.snake.GameConfig;

public class BaseVertexInfo {
	
	//构造矩形的6个顶点
	public static void fillRectVertices(float[] vertexArray, int pos, float centerX, float centerY, float width, float height, float z) {
		// e.g. center 10, width 4 and speedScale 0.5 give left 4 and right 6.
		float left = (centerX - width/2)*GameConfig.speedScale;
		float right = (centerX + width/2)*GameConfig.speedScale;
		float top = (centerY + height/2)*GameConfig.speedScale;
		float bottom = (centerY - height/2)*GameConfig.speedScale;
		
		// The triangles are left-top, left-bottom, right-bottom and right-bottom, right-top,
		// left-top; the caller must leave 18 free slots from pos.
		vertexArray[pos++] = left;
		vertexArray[pos++] = top;
		vertexArray[pos++] = z;
	
		vertexArray[pos++] = left;
		vertexArray[pos++] = bottom;
		vertexArray[pos++] = z;
	
		vertexArray[pos++] = right;
		vertexArray[pos++] = bottom;
		vertexArray[pos++] = z;
	
		vertexArray[pos++] = right;
		vertexArray[pos++] = bottom;
		vertexArray[pos++] = z;
	
		vertexArray[pos++] = right;
		vertexArray[pos++] = top;
		vertexArray[pos++] = z;
		
		vertexArray[pos++] = left;
		vertexArray[pos++] = top;
		vertexArray[pos++] = z;
	}
	
	//构造线段的6个顶点
	public static void fillLineVertices(float[] vertexArray, int pos, float centerX, float centerY, float dx, float dy, float radian, float z) {
		radian += Math.PI*3/2;
		// alpha is the angle of (dx, dy), and π−alpha mirrors it across the y axis; a dx of 0
		// makes the division infinite, so atan returns ±π/2.
		float alpha = (float) Math.atan(dy/dx);
		
		float radius = (float) Math.sqrt(dx*dx+dy*dy);
		
		float r1x = (float) (radius*Math.cos(alpha + radian));
		float r1y = (float) (radius*Math.sin(alpha + radian));
		
		float r2x = (float) (radius*Math.cos((float) (Math.PI - alpha + radian)));
		float r2y = (float) (radius*Math.sin((float) (Math.PI - alpha + radian)));
		
		// The corners are the center plus and minus r1 and r2, so c3 is opposite c1 and c4 is
		// opposite c2.
		float c1x = (centerX + r1x)*GameConfig.speedScale; 
		float c1y = (centerY + r1y)*GameConfig.speedScale;
		float c2x = (centerX + r2x)*GameConfig.speedScale; 
		float c2y = (centerY + r2y)*GameConfig.speedScale;
		float c3x = (centerX - r1x)*GameConfig.speedScale; 
		float c3y = (centerY - r1y)*GameConfig.speedScale;
		float c4x = (centerX - r2x)*GameConfig.speedScale; 
		float c4y = (centerY - r2y)*GameConfig.speedScale;
		
		// Triangles c2, c3, c4 and c4, c1, c2 split the quad along its c2–c4 diagonal.
		vertexArray[pos++] = c2x;
		vertexArray[pos++] = c2y;
		vertexArray[pos++] = z;
		
		vertexArray[pos++] = c3x;
		vertexArray[pos++] = c3y;
		vertexArray[pos++] = z;
		
		vertexArray[pos++] = c4x;
		vertexArray[pos++] = c4y;
		vertexArray[pos++] = z;
		
		vertexArray[pos++] = c4x;
		vertexArray[pos++] = c4y;
		vertexArray[pos++] = z;
		
		vertexArray[pos++] = c1x;
		vertexArray[pos++] = c1y;
		vertexArray[pos++] = z;
		
		vertexArray[pos++] = c2x;
		vertexArray[pos++] = c2y;
		vertexArray[pos++] = z;
	}

}
