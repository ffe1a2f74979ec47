/*
 * Immutable display settings built through Builder; the only setting is the duration, which
 * defaults to DURATION_SHORT.
 */
package com.melvenix.android.ui.crouton;

/**
 * Crouton 的显示配置：显示时长（毫秒），-1 表示一直显示直到 {@link Crouton#hide(Crouton)}。
 */
public class Configuration {

	public static final int DURATION_INFINITE = -1;
	public static final int DURATION_SHORT = 3000;

	/**
	 * The shared default, used when no configuration or a null one is given.
	 */
	public static final Configuration DEFAULT = new Builder().setDuration(DURATION_SHORT).build();

	/**
	 * Crouton schedules an automatic hide only when this is greater than 0, so 0 keeps the crouton
	 * shown just as -1 does.
	 */
	final int durationInMilliseconds;

	private Configuration(Builder builder) {
		durationInMilliseconds = builder.durationInMilliseconds;
	}

	public static class Builder {
		private int durationInMilliseconds = DURATION_SHORT;

		public Builder setDuration(int duration) {
			durationInMilliseconds = duration;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
