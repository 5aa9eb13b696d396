/*
 * Stand-in: Volley's StringRequest under its obfuscated name, handing on to the real one.
 * a() gives the headers, b() the form fields.
 */
package com.a.a.a;

import com.a.a.m;
import com.a.a.r;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class i extends StringRequest {

    public i(int method, String url, final m.b<String> listener, final m.a errorListener) {
        super(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.a(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.a(new r(error));
            }
        });
    }

    public Map<String, String> a() {
        return new HashMap<String, String>();
    }

    protected Map<String, String> b() {
        return new HashMap<String, String>();
    }

    @Override
    public Map<String, String> getHeaders() {
        return a();
    }

    @Override
    protected Map<String, String> getParams() {
        return b();
    }
}
