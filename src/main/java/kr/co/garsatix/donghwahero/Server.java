/*
 * Declares one public static URL constant for other classes to reference.
 */
package kr.co.garsatix.donghwahero;

public class Server {
	public static final String URL = "";
}
