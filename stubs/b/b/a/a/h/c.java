/*
 * Stand-in for Google Play services' task success listener: given the result of a successful task.
 */
package b.b.a.a.h;

public interface c<T> {
	void onSuccess(T result);
}
