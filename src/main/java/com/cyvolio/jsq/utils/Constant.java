package com.cyvolio.jsq.utils;

/**
 * Values shared across screens. The screen size is stored by XLGameAccMainActivity and read to
 * size every dialog.
 */
public class Constant {
	public static int ScreenWidth;
	public static int ScreenHeight;
}
