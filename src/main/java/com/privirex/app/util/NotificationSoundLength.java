/*
 * How long a notification sound plays, with conversions to a localized label, back from a stored
 * ordinal, and to a length in seconds.
 */
package com.privirex.app.util;

import com.privirex.app.R;

public enum NotificationSoundLength {
	ONCE, S10, S30, M2, M5, Endless;

	/**
	 * Each constant maps to its own string resource, read through Misc.getStringAnyWhere so that
	 * no Context has to be passed in.
	 */
	public static String toString(NotificationSoundLength nsl) {
		String s = "";
		switch (nsl) {
			case ONCE:
				s = Misc.getStringAnyWhere(R.string.one_sound);
				break;
			case S10:
				s = Misc.getStringAnyWhere(R.string.ten_seconds);
				break;
			case S30:
				s = Misc.getStringAnyWhere(R.string.thirty_seconds);
				break;
			case M2:
				s = Misc.getStringAnyWhere(R.string.two_minutes);
				break;
			case M5:
				s = Misc.getStringAnyWhere(R.string.five_minutes);
				break;
			case Endless:
				s = Misc.getStringAnyWhere(R.string.forever);
				break;
		}
		return s;
	}

	/**
	 * An ordinal outside the six constants returns null.
	 */
	public static NotificationSoundLength fromInt(int i) {
		for (NotificationSoundLength e : NotificationSoundLength.values())
			if (e.ordinal() == i) return e;
		return null;
	}

	/**
	 * ONCE keeps the starting value of 1 second, M2 gives 120 and M5 gives 300, while Endless is
	 * bounded at 3000 seconds, that is, 50 minutes.
	 */
	public static int toSecond(NotificationSoundLength nsl) {
		int s = 1;

		switch (nsl) {
			case S10:
				s = 10;
				break;
			case S30:
				s = 30;
				break;
			case M2:
				s = 60 * 2;
				break;
			case M5:
				s = 60 * 5;
				break;
			case Endless:
				s = 60 * 50;
				break;
		}

		return s;
	}
}
