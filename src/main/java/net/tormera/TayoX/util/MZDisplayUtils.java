package net.tormera.TayoX.util;

import android.content.Context;

/**
 * [설명] 화면 크기 유틸
 */
public class MZDisplayUtils {

	/**
	 * [설명] 화면 가로 픽셀 수
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
