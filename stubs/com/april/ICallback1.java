// Stand-in for the native engine's Java layer, which is not here: a callback with one argument.
package com.april;

public interface ICallback1<R, A> {
	R execute(A a);
}
