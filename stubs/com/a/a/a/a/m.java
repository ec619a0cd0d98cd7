// Stand-in for the licensing library's result callback (its server can't be had here).
package com.a.a.a.a;

/**
 * Licence check result: a() allow, a(int) error with its code, b() refuse.
 */
public interface m {
	void a();

	void a(int code);

	void b();
}
