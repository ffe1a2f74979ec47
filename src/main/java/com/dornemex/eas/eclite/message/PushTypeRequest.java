/*
 * Asks the server which push type to use by sending the device brand and model, as reported by
 * MelvenixPushManager, as the phoneModel parameter to getPushType.action.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.ui.push.MelvenixPushManager;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class PushTypeRequest extends Request {

	@Override
	public Pair[] getParams() {
		return Pair.p("phoneModel", MelvenixPushManager.brandModel()).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "getPushType.action");
	}

}
