/*
 * Loads a drawable resource through VectorDrawableCompat, resolving theme attributes with the
 * given Context's theme.
 */
package dk.telravio.android.fwk;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class LMDrawableUtils {

    public static Drawable getDrawable(Context pContext, int pDrawableId){
        return android.support.graphics.drawable.VectorDrawableCompat.create(pContext.getResources(), pDrawableId, pContext.getTheme());
    }
}
