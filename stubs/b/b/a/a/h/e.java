/*
 * Stand-in for Google Play services' task: it is complete from the start, holding either a result
 * or a failure, and runs each listener at once, on the caller's thread, when it is added.
 */
package b.b.a.a.h;

import android.app.Activity;

public class e<T> {
	private final T result;
	private final Exception failure;

	public e(T result, Exception failure) {
		this.result = result;
		this.failure = failure;
	}

	public boolean d() {
		return failure == null;
	}

	public T b() {
		return result;
	}

	public Exception a() {
		return failure;
	}

	public e<T> a(b_2<T> listener) {
		listener.a(this);
		return this;
	}

	public e<T> a(Activity activity, b_2<T> listener) {
		return a(listener);
	}

	public e<T> a(c<T> listener) {
		if (d())
			listener.onSuccess(result);
		return this;
	}
}
