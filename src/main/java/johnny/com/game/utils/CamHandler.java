package johnny.com.game.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Moves the camera toward a target, keeping the view inside the screen limits. getMove tells how
 * far the last update moved it on x, for the parallax background.
 */
public class CamHandler {
	static final float FOLLOW = 0.1f;
	OrthographicCamera cam;
	float tarX, tarY, tarZoom = 1, move;
	float minX, maxX, minY, maxY;
	boolean limits;

	public CamHandler(OrthographicCamera cam){
		this.cam = cam;
	}

	public OrthographicCamera getCam(){
		return cam;
	}

	/**
	 * Places the camera at once, with no movement.
	 */
	public void setValues(float x, float y, float zoom){
		// The target is set too, or the next update would pull the camera back to the old one.
		setTarget(x, y, zoom);
		cam.position.set(x, y, 0);
		cam.zoom = zoom;
		move = 0;
		cam.update();
	}

	public void setTarget(float x, float y, float zoom){
		tarX = x;
		tarY = y;
		tarZoom = zoom;
	}

	public void setScreenLimits(float minX, float maxX, float minY, float maxY){
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		limits = true;
	}

	public void update(){
		float oldX = cam.position.x;
		// Closes 10% of the remaining gap each update, not each second; 100 away becomes 90.
		cam.position.x += (tarX - cam.position.x) * FOLLOW;
		cam.position.y += (tarY - cam.position.y) * FOLLOW;
		cam.zoom += (tarZoom - cam.zoom) * FOLLOW;

		if(limits){
			// The half view grows with zoom. If the level is narrower than the view, the min side
			// wins.
			float halfW = cam.viewportWidth * cam.zoom / 2, halfH = cam.viewportHeight * cam.zoom / 2;
			cam.position.x = Math.max(minX + halfW, Math.min(maxX - halfW, cam.position.x));
			cam.position.y = Math.max(minY + halfH, Math.min(maxY - halfH, cam.position.y));
		}
		// Measured after clamping, so a camera held at a limit reports no movement.
		move = cam.position.x - oldX;
		cam.update();
	}

	public float getMove(){
		return move;
	}

	public boolean moveRight(){
		return move > 0;
	}
}
