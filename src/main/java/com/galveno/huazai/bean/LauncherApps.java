/*
 * Immutable name and button id pair; the constructor is the only way to set either.
 */
package com.galveno.huazai.bean;

public class LauncherApps {
    private String name;
    private int buttonId;


    public LauncherApps(String name, int buttonId) {
        this.name = name;
        this.buttonId = buttonId;
    }

    public String getName() {
        return name;
    }

    public int getButtonId() {
        return buttonId;
    }

}
