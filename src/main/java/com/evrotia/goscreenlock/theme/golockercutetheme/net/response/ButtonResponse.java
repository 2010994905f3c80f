/*
 * Holds one button's id, image path, label and target url.
 */
package com.evrotia.goscreenlock.theme.golockercutetheme.net.response;

public class ButtonResponse {
   public  String id;   //按钮id
   public  String src;  //图片资源路径
   public  String label; //标签文字
   public  String url; //跳转路径
}
