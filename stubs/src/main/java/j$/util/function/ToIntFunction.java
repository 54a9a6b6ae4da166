// Stand-in for the desugaring library's j$.util.function.ToIntFunction (not served under this name):
// the plain java.util.function interface.
package j$.util.function;

public interface ToIntFunction<T> {
    int applyAsInt(T t);
}
