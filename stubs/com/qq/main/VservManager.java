package com.qq.main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK, which is not part of this project: it shows no ad and at once hands
 * on to the MIDlet, as the SDK does when its start ad is done.
 */
public class VservManager {
    public static boolean startMainApp;
    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        MainMidlet main = (MainMidlet)this.midlet;
        main.constructorMainApp();
        main.startMainApp();
    }
}
