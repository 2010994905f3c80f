package com.ironsource.mobilcore;

/**
 * Stand-in for MobileCore's offerwall callback.
 */
public interface CallbackResponse {
	enum TYPE {
		CLOSED
	}

	void onConfirmation(TYPE type);
}
