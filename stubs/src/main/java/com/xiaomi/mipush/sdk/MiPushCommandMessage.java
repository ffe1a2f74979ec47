/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushCommandMessage: the result of a push command
 * (e.g. "register" with the registration id as first argument).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String command;
	private List<String> commandArguments;
	private long resultCode;

	public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
		this.command = command;
		this.commandArguments = commandArguments;
		this.resultCode = resultCode;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return commandArguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + ", arguments="
				+ commandArguments + "}";
	}
}
