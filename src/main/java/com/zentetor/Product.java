package com.zentetor;

/**
 * The makeup products, in the order of the masks that MakeupMask writes, and each one's own colour.
 */
public class Product {

	public static String[] Name = {"Foundation", "Lipstick", "Cheek"};
	
	public static int[] Color = {0xffe8b890, 0xffc01040, 0xfff07880};
}
