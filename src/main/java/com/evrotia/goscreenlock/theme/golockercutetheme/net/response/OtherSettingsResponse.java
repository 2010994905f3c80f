/*
 * Holds interstitial ad settings; the Boolean fields are wrapper objects, so each can be null
 * besides true or false.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme.net.response;

public class OtherSettingsResponse {
	public Boolean showStickee; //是否显示stickee
	public Boolean interstitialOnBack; //点击back键是否显示插屏广告
	public String interstitialOnCreate; //是否显示、何时显示插屏广告
	public String interstitialLink; //插屏链接
	public String interstitialImg; //插屏图片
	public String[] interstitialOrder; //插屏出现的优先级
}
