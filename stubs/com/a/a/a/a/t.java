// Stand-in for the licensing library's policy, which keeps the server's last answer; the
// stand-in checker never asks a server, so there is nothing to keep.
package com.a.a.a.a;

import android.content.Context;

public class t {
	public t(Context context, a_2 obfuscator) {
	}
}
