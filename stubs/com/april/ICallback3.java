// Stand-in for the native engine's Java layer, which is not here: a callback with three arguments.
package com.april;

public interface ICallback3<R, A, B, C> {
	R execute(A a, B b, C c);
}
