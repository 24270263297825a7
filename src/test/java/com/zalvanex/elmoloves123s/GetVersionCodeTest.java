/*
 * Checks that GetVersionCode.main prints exactly 1.6.9 followed by a line separator. It captures
 * System.out in a buffer and restores the original stream in finally, even if main throws.
 */
package com.zalvanex.elmoloves123s;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

	@Test
	public void printsTheVersionAndNothingElse() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("1.6.9" + System.lineSeparator(), bytes.toString());
	}
}
