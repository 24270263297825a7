/*
 * Prints a fixed version string to standard output when run directly.
 */
package com.zalvanex.elmoloves123s;

public class GetVersionCode {

	public static void main(String[] args) {
		System.out.println("1.6.9");
	}

}
