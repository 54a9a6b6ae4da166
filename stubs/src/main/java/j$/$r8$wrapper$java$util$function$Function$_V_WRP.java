// Stand-in for the desugaring library's wrapper (not served under this name): turns a
// java.util.function.Function into the j$ one.
package j$;

public final class $r8$wrapper$java$util$function$Function$_V_WRP {

    public static j$.util.function.Function convert(java.util.function.Function function) {
        return(function == null ? null : function::apply);
    }
}
