/*
 * Lists the animation files AnimatedSprite instances pick by sprite number; SPRITE_FILE_COUNT is
 * the array length, seven.
 */
package Main;

public final class SpriteFiles {
    public static final String[] SPRITE_FILES;
    public static final int SPRITE_FILE_COUNT;

    static {
        SPRITE_FILE_COUNT = (SPRITE_FILES = new String[]{"/st.anu", "/tE.anu", "/tr.anu", "/cw.anu", "/bE.anu", "/bM.anu", "/bH.anu"}).length;
    }
}
