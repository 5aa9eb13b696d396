/* Stand-in: Volley's VolleyError under its obfuscated name. */
package com.a.a;

import com.android.volley.VolleyError;

public class r extends VolleyError {
    public r(VolleyError cause) {
        super(cause.getMessage(), cause);
    }
}
