// Stand-in for the desugaring library's wrapper (not served under this name): turns a
// java.util.function.ToDoubleFunction into the j$ one.
package j$;

public final class $r8$wrapper$java$util$function$ToDoubleFunction$_V_WRP {

    public static j$.util.function.ToDoubleFunction convert(java.util.function.ToDoubleFunction function) {
        return(function == null ? null : function::applyAsDouble);
    }
}
