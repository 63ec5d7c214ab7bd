package kr.co.lanleno.dmpcontrol.util;

/**
 * A size in pixels; -1 while unknown.
 */
public class ViewSize {
	public int width = -1;
	public int height = -1;
}
