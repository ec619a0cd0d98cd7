// Stand-in for the licensing library's obfuscator of stored answers; the stand-in policy stores
// none, so it only takes its arguments.
package com.a.a.a.a;

public class a_2 {
	public a_2(byte[] salt, String packageName, String deviceId) {
	}
}
