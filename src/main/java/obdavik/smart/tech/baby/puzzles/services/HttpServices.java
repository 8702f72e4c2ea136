/*
 * Declares an HTTP post helper whose only method throws UnsupportedOperationException on every
 * call.
 */
package obdavik.smart.tech.baby.puzzles.services;

import java.io.IOException;
import java.util.Map;

public class HttpServices 
{
	public static void post(String url, Map<String, String> params) throws IOException
	{
		throw new UnsupportedOperationException();
	}
}
