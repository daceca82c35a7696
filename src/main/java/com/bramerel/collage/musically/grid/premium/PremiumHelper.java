package com.bramerel.collage.musically.grid.premium;

import android.content.Context;

/**
 * Answers whether the user bought premium. No purchase can be made in this program, so the answer
 * is always "not premium".
 */
public class PremiumHelper {

	/**
	 * Every caller that gates on this takes the non-premium branch.
	 */
	public static boolean isPremium(Context context) {
		return false;
	}

}
