package johnny.com.game.utils;

/**
 * A single float that tweens animate; Menu and Game read it back as a scale or an offset.
 */
public class Tweenable {
	/**
	 * Starts at 0 until a tween or setX writes it.
	 */
	private float x;

	public float getX(){
		return x;
	}

	public void setX(float x){
		this.x = x;
	}
}
