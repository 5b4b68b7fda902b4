package bridge;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.c_2;

import decoder.StringDecoder;

import layaair.game.browser.ConchJNI;

public class GameEventBridge
        extends c_2 {
    private final String logTag;

    public GameEventBridge() {
        this.logTag = StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    protected boolean k(String name, String value) {
        if (!AppsFlyerPluginCore.getInstance().gameInitSuccess) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        String str = StringDecoder.decode(new byte[]{}, "") + name + StringDecoder.decode(new byte[]{}, "") + value + StringDecoder.decode(new byte[]{}, "");
        ConchJNI.RunJS(str);
        return true;
    }
}
