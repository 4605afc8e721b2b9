/*
 * MIDlet lifecycle entry point that gates the main app behind VservManager.startMainApp. Until
 * that flag is set, the first startApp builds a config table and hands control to
 * VservManager.showAtStart, while pauseApp does nothing. Once the flag is set, startApp starts the
 * browser, which builds the AppManager that later pause and destroy calls work on.
 */
package com.qq.main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.AppManager;
import unnamed.AppSession;
import unnamed.AppSettings;
import unnamed.ManagerFactory;

public class MainMidlet extends MIDlet {

    AppManager manager;
    boolean firstStart;
    static MIDlet vservMidlet;
    /**
     * Set once the VservManager start path has begun, so later startApp calls before startMainApp
     * is set return without building a second VservManager.
     */
    static boolean isStartInstanceRunning=false;
    static Hashtable configHashTable;

    protected void pauseApp() {
        // Pausing is forwarded only once the main app may run; before that, no manager exists to
        // pause.
        if (!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();
    }

      public void constructorMainApp() {
        firstStart = true;

    }
    protected void startApp() {
        if (VservManager.startMainApp == true){
            startMainApp();
        }
        else if(isStartInstanceRunning){
            return;
        }
        else{
            // The flag is set before the config is built, so a re-entrant startApp returns early
            // instead of repeating this setup.
            isStartInstanceRunning=true;
             configHashTable = new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("staticAdTemplate", "staticAd_start.txt");
            configHashTable.put("zoneId", "e56ef9ff");
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("showAds", "true");
            VservManager vservManager = new VservManager(this, configHashTable);
            vservManager.showAtStart();

        }
    }

    protected void destroyApp(boolean unconditional) {
        // The use time is recorded whether or not the main app was ever started.
        recordUseTime();
        if (manager != null) {
            manager.destroyed = true;
            manager.shutdown();
        } else {
            // Without a manager there is no shutdown path, so the session is closed directly.
            AppSession.getInstance().close();
        }
    }

    /**
     * Records the current time in minutes, rounded up, under "user_time".
     */
    private void recordUseTime() {
        long currentTimeMillis = System.currentTimeMillis();
        int currentMinute = (int) (currentTimeMillis / 60000);
        // Any leftover milliseconds round the minute count up: 90000 ms gives 1 whole minute,
        // remainder 30000, so 2 is stored.
        if (currentTimeMillis % 60000L != 0) {
            currentMinute++;
        }
        AppManager.record("user_time", currentMinute);
    }

     protected void pauseMainApp() {
        if (manager != null) {
            manager.pauseHandler.pause();
        }
    }
        protected void startMainApp() {
        // firstStart is set only by constructorMainApp and cleared in startBrowser, so repeated
        // startApp calls start the browser at most once.
        if (firstStart) {
            startBrowser();
        }

    }
    private void startBrowser() {
        AppSettings settings = AppSettings.getInstance();
        settings.save();
        AppSession.init();
        firstStart = false;
        // The manager is built after settings are saved and the session is initialised.
        manager = new AppManager(ManagerFactory.getInstance().createManager(this));
        manager.show();
  }

}
