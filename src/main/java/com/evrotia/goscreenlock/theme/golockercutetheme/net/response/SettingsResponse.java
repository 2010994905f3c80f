/*
 * Top-level settings object that nests a list of ButtonResponse entries and one
 * OtherSettingsResponse, beside wallpaper string lists and two flags.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme.net.response;

import java.util.List;

public class SettingsResponse {
    public List<ButtonResponse> buttons; //buttons数组
    public List<String> newWallpapers; //new wallpapers
    public List<String> thumbWallpapers; //thumbnails数组
    public Boolean moreThemesButton; //是否显示more theme
    public Boolean rateThemeButton;  //是否显示rate
    /**
     * Reuses the ButtonResponse fields for a single item, not a list.
     */
    public ButtonResponse customInterstitial;
    public ButtonResponse banner;
    public OtherSettingsResponse othersettings; //关于插屏的设置
}
