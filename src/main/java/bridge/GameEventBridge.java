/*
 * Forwards plugin events into the game's JavaScript runtime, but only once the plugin core reports
 * that the game has initialised.
 */
package bridge;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.GameBridge;

import decoder.StringDecoder;

import layaair.game.browser.ConchJNI;

public class GameEventBridge
        extends GameBridge {
    private final String logTag;

    public GameEventBridge() {
        this.logTag = StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    protected boolean sendToGame(String name, String value) {
        // Until the core's init flag is set, each event is logged as an error and dropped;
        // returning false tells the caller that nothing reached the game.
        if (!AppsFlyerPluginCore.getInstance().gameInitSuccess) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        // Name and value are spliced between fixed fragments into one script string, which
        // ConchJNI then runs.
        String str = StringDecoder.decode(new byte[]{}, "") + name + StringDecoder.decode(new byte[]{}, "") + value + StringDecoder.decode(new byte[]{}, "");
        ConchJNI.RunJS(str);
        return true;
    }
}
