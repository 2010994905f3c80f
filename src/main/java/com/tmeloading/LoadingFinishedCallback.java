/*
 * Called once the loading module's stop animation has ended.
 */
package com.tmeloading;

public interface LoadingFinishedCallback {
	void onFinished();
}
