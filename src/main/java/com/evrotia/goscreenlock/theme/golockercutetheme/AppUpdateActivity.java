package com.evrotia.goscreenlock.theme.golockercutetheme;

/**
 * The update screen: the splash screen under its own name, which makes Tme load the updates route
 * instead of the settings.
 */
public class AppUpdateActivity extends splashactivity {
}
