// Stand-in for the licensing library's checker: there is no licence server here, so every check
// is refused, as by a server that never grants.
package com.a.a.a.a;

import android.content.Context;

public class i {

	public i(Context context, t policy, String publicKey) {
	}

	/** Checks the licence and hands the answer to the callback: always a refusal. */
	public void a(m callback) {
		callback.b();
	}

	/** Stops the checker; the stand-in holds nothing to stop. */
	public void a() {
	}
}
