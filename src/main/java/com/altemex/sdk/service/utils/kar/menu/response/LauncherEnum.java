/*
 * Gives each menu launch type the number the menu data uses: 1 for APP and 2 for ACTIVITY.
 */
package com.altemex.sdk.service.utils.kar.menu.response;

/**
 * 菜单跳转类型：APP 打开第三方应用（包名），ACTIVITY 打开本应用页面（类名）
 */
public enum LauncherEnum {
    APP(1),
    ACTIVITY(2);

    private final int dataType;

    LauncherEnum(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }
}
