/*
 * Stand-in for Google Play services' task completion listener: told of the finished task,
 * successful or not.
 */
package b.b.a.a.h;

public interface b_2<T> {
	void a(e<T> task);
}
