/* Stand-in: Volley's Response listeners under their obfuscated names. */
package com.a.a;

public class m {
    /** Response.Listener: a(response). */
    public interface b<T> {
        void a(T response);
    }

    /** Response.ErrorListener: a(error). */
    public interface a {
        void a(r error);
    }
}
