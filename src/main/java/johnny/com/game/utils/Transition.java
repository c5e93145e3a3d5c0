package johnny.com.game.utils;

import com.badlogic.gdx.utils.Array;

import johnny.com.game.Main;
import johnny.com.game.interfaces.TransitionListener;

/**
 * A screen change: fades to black, holds for the blackout time, tells the listeners while the
 * screen is black, then fades back in. started() stays true until the fade in ends.
 */
public class Transition extends BaseClass {
	float speed = 2, blackoutTime = 0.1f, alpha, blackTimer;
	boolean started, fadeIn;
	int ref;
	Array<TransitionListener> listeners = new Array<TransitionListener>();

	public Transition(Main main){
		super(main);
	}

	public void setSpeed(float speed){
		this.speed = speed;
	}

	public void setBlackoutTime(float blackoutTime){
		this.blackoutTime = blackoutTime;
	}

	public void addListener(TransitionListener listener){
		listeners.add(listener);
	}

	/**
	 * alpha is not reset, so a start during a fade-in fades out again from where it is.
	 */
	public void start(int ref){
		this.ref = ref;
		started = true;
		fadeIn = false;
		blackTimer = 0;
	}

	public boolean started(){
		return started;
	}

	public void update(float delta){
		if(!started) return;
		if(fadeIn){
			alpha -= delta * speed;
			if(alpha <= 0){
				alpha = 0;
				started = false;
			}
		}else if(alpha < 1){
			// The fade out takes 1/speed seconds: 0.5 s at speed 2.
			alpha = Math.min(1, alpha + delta * speed);
		}else{
			blackTimer += delta;
			if(blackTimer >= blackoutTime){
				// fadeIn is set in the same update, so the listeners are told exactly once per
				// start.
				fadeIn = true;
				for(TransitionListener l : listeners) l.transitionDone(ref);
			}
		}
	}

	/**
	 * Runs after the caller's batch has ended; draws over the whole 800x480 screen.
	 */
	public void draw(){
		if(alpha > 0){
			// This replaces the shared batch's projection; the world camera's must be set again
			// before the next world draw.
			b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
			b.begin();
			b.setColor(1, 1, 1, alpha);
			b.draw(a.blackR, 0, 0, 800, 480);
			b.setColor(1, 1, 1, 1);
			b.end();
		}
	}
}
