// Stand-in for AppCompat's ContextThemeWrapper, the one AppCompat class Glide names when it loads a
// placeholder (DrawableDecoderCompat). The app does not use AppCompat; on a device the missing class
// only makes Glide fall back to the framework's drawables, but the JVM refuses Glide's class outright
// without it. Here it is the framework's wrapper; AppCompatResources stays absent, so Glide falls back.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
