package johnny.com.game.utils;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine drive a Tweenable; tween type 0 is its x value.
 */
public class TweenableAccessor implements TweenAccessor<Tweenable> {
	public static final int X = 0;

	@Override
	public int getValues(Tweenable target, int tweenType, float[] returnValues){
		// tweenType is ignored: every type drives x. Returns 1, the number of values used.
		returnValues[0] = target.getX();
		return 1;
	}

	@Override
	public void setValues(Tweenable target, int tweenType, float[] newValues){
		target.setX(newValues[0]);
	}
}
