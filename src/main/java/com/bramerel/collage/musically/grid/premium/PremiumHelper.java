package com.bramerel.collage.musically.grid.premium;

import android.content.Context;

/**
 * Answers whether the user bought premium: a stored flag that only a purchase sets.
 */
public class PremiumHelper {

	public static boolean isPremium(Context context) {
		return context.getSharedPreferences("premium", Context.MODE_PRIVATE).getBoolean("is_premium", false);
	}

}
