// Stand-in for NoHttp's ResCompat (NoHttp is not served by any registry): loads drawables through NoHttp's context.
package com.yanzhenjie.nohttp.tools;

import android.graphics.drawable.Drawable;

import com.yanzhenjie.nohttp.NoHttp;

public final class ResCompat {

    private ResCompat() {
    }

    /** A drawable resource, or a color resource as a ColorDrawable; needs NoHttp.initialize first. */
    public static Drawable getDrawable(int id) {
        return NoHttp.getContext().getDrawable(id);
    }
}
