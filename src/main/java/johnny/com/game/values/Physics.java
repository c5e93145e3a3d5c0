/*
 * Groups fixed gravity strengths as public static float constants for game code.
 */
package johnny.com.game.values;

public class Physics
{
    public static final float PLAYER_GRAVITY = 25f;
    public static final float OBJ_GRAVITY = 15f;
    public static final float HIGH_VERT_GRAV = 30f;
}
