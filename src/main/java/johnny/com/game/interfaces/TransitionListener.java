/*
 * Callback run when a transition finishes, given its integer target.
 */
package johnny.com.game.interfaces;

public interface TransitionListener {
	
	void transitionDone(int transitionTo);

}
