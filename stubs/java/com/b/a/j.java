// Stand-in for the toast helper library (package com.b.a, not served by any registry): init with
// the Application, then show a short Toast of a text or a string resource.
package com.b.a;

import android.app.Application;
import android.widget.Toast;

public final class j {

    private static Application app;

    public static void a(Application application) {
        app = application;
    }

    public static void a(CharSequence text) {
        if (app != null) Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
    }

    public static void a(int resId) {
        if (app != null) Toast.makeText(app, resId, Toast.LENGTH_SHORT).show();
    }
}
