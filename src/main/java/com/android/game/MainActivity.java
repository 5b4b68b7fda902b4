package com.android.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.appsflyer.AppContext;
import com.appsflyer.plugin.AppsFlyerPluginCore;

import app.billing.BillingManager;
import bridge.GameEventBridge;
import util.LaunchMaskOverlay;

/** The start: joins the app's parts and connects to the game server. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.set(this);
        com.appsflyer.plugin.PluginDispatcher.getInstance().register(new GameEventBridge());
        ViewGroup content = findViewById(android.R.id.content);
        LaunchMaskOverlay.getInstance().show(this, content);
        BillingManager.getInstance().bindActivity(this);
        // the engine stand-in has nothing to load: the game is up as soon as the main looper runs
        new Handler(Looper.getMainLooper()).post(this::onGameInitSuccess);
        com.appsflyer.socket.SocketClient.getInstance().connect(this);
    }

    /** Called when the game is up: the game may now take events and the mask goes. */
    public void onGameInitSuccess() {
        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        LaunchMaskOverlay.getInstance().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BillingManager.getInstance().onPause(this);
    }
}
