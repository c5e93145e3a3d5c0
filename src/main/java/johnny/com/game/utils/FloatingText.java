package johnny.com.game.utils;

import com.badlogic.gdx.utils.Align;

import johnny.com.game.Main;

/**
 * A text that rises from where it was made and fades out in one second; drawn inside the world
 * batch.
 */
public class FloatingText extends BaseClass {
	public float alpha = 1;
	float x, y, scale;
	String text;

	public FloatingText(Main main, float x, float y, String text, float scale){
		super(main);
		this.x = x;
		this.y = y;
		this.text = text;
		this.scale = scale;
	}

	public void update(float delta){
		// It rises 60 a second, and alpha reaches 0 after one second.
		y += 60 * delta;
		alpha -= delta;
	}

	public void draw(){
		// Clamped so a text past its second draws invisible rather than with negative alpha.
		a.font.setColor(1, 1, 1, Math.max(0, alpha));
		a.font.getData().setScale(scale);
		a.font.draw(b, text, x, y, 0, Align.center, false);
		a.font.setColor(1, 1, 1, 1);
	}
}
