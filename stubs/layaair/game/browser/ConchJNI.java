package layaair.game.browser;

import android.util.Log;

/** Stand-in for the game engine's script bridge: the engine is not here, so it logs the script. */
public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
