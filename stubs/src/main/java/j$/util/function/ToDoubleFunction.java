// Stand-in for the desugaring library's j$.util.function.ToDoubleFunction (not served under this name):
// the plain java.util.function interface.
package j$.util.function;

public interface ToDoubleFunction<T> {
    double applyAsDouble(T t);
}
