/*
 * Loads the bundled DIN bold and regular fonts from the app's assets. Each call creates a new
 * Typeface from the asset file instead of reusing an earlier one.
 */
package com.selmemex.itek.helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 功能描述： 本类包含设置字体的方法
 */
public class TypefaceHelper {
	
	/**
	 * 功能：DIN-Bold字体
	 * @param context
	 * @return
	 */
	public static Typeface getTypefaceBold(Context context){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINBd___.ttf");
		return typeface;
	}
	
	/**
	 * 功能：DIN-Regular字体
	 * @param context
	 * @return
	 */
	public static Typeface getTypefaceRg(Context context){
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINRg___.ttf");
		return typeface;
	}
}
