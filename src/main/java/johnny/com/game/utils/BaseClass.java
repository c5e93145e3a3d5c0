/*
 * Base for game classes: copies Main's shared batch, Assets, communicator and preferences into
 * protected fields, so Main must set them before any subclass is built.
 */
package johnny.com.game.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import johnny.com.game.Main;
import johnny.com.game.interfaces.Communicator;

public class BaseClass {
	protected SpriteBatch b;
	protected Assets a;
	protected Main m;
	protected Communicator com;
	protected Preferences prefs;
	
	protected BaseClass(Main main){
		this.m = main;
		this.b = m.b;
		this.a = m.a;
		com = m.communicator;
		prefs = m.prefs;
	}
	
}
