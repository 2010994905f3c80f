package com.tmeloading;

/**
 * An activity that shows a loading module while it loads.
 */
public interface LoadingFunctions {
	/**
	 * The tests read isActive through this to learn when loading is over.
	 */
	LoadingModule getLoadingModule();
}
