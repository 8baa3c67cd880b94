/*
 * Finds resource ids by name in the application's package via Resources.getIdentifier and uses
 * them to load drawables, colours, strings and dimensions. getResources2 resolves a Resources
 * object once and caches it in a static field, so later context arguments only matter until that
 * cache is filled. getIdentifier returns 0 for an unknown name, and loading a value by id 0 throws
 * Resources.NotFoundException.
 */
package com.talvinix.vvsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.talvinix.vvsdk.api.ActivityTracker;

public class ResourceUtil {

    /**
     * Set on the first successful lookup and never cleared.
     */
    private static Resources resources;

    /**
     * Resolves a dotted name such as "R.type.name": the second part is the
     * resource type, the third the resource name.
     */
    public static int getResIdFromFullName(String resFullName) {
        // For "R.drawable.icon", the type is "drawable" and the name is "icon"; fewer than three
        // dotted parts throws ArrayIndexOutOfBoundsException.
        return getResources2(null).getIdentifier(
                resFullName.split("\\.")[2],
                resFullName.split("\\.")[1],
                ActivityTracker.getApplication().getPackageName()
        );
    }

    private static Context getContextOrDefault(Context context) {
        return context != null ? context : ActivityTracker.getApplication();
    }

    /**
     * If ActivityTracker has no application yet, it is initialised from ctx, then the top
     * activity, then the game activity. Resources then come from the cache, the application, ctx,
     * the top activity or the game activity, in that order, and may still be null.
     */
    public static Resources getResources2(Context ctx) {
        if (ActivityTracker.getApplication() == null) {
            if (ctx != null) {
                ActivityTracker.init(ctx);
            } else if (ActivityTracker.getTopActivity() != null) {
                ActivityTracker.init(ActivityTracker.getTopActivity());
            } else if (ActivityTracker.getGameActivity() != null) {
                ActivityTracker.init(ActivityTracker.getGameActivity());
            }
        }
        if (resources != null) {
            return resources;
        }
        if (null != ActivityTracker.getApplication()) {
            resources = ActivityTracker.getApplication().getResources();
            return resources;
        }
        if (null != ctx) {
            try {
                resources = ctx.getResources();
                return resources;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (null != ActivityTracker.getTopActivity()) {
                resources = ActivityTracker.getTopActivity().getResources();
                return resources;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != ActivityTracker.getGameActivity()) {
                resources = ActivityTracker.getGameActivity().getResources();
                return resources;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
    }

    public static  int getDrawableId(String resName) {
        // The package name comes from ActivityTracker.getApplication(), so these lookups throw
        // NullPointerException if no application has been set.
        return getResources2(null).getIdentifier(resName, "drawable", ActivityTracker.getApplication().getPackageName());
    }

    public static int getRawId(String resName) {
        return getResources2(null).getIdentifier(resName, "raw", ActivityTracker.getApplication().getPackageName());
    }

    public static int getXmlId(String resName) {
        return getResources2(null).getIdentifier(resName, "xml", ActivityTracker.getApplication().getPackageName());
    }

    public static Drawable getDrawable2(String resName) {
        return getResources2(null).getDrawable(getDrawableId(resName));
    }

    public static int getDimenPixelSize(Context ctx, String resName) {
        // ctx matters only if the Resources cache is still empty.
        return getResources2(ctx).getDimensionPixelSize(getDimenId(resName));
    }

    public static  int getDimenId(String resName) {
        return getResources2(null).getIdentifier(resName, "dimen", ActivityTracker.getApplication().getPackageName());
    }

    public static int getIdResource(String resName) {
        return getResources2(null).getIdentifier(resName, "id", ActivityTracker.getApplication().getPackageName());
    }

    public static int getIdResource(Context context, String resName) {
        // The id is looked up in the application's package, not the given context's.
        return getResources2(context).getIdentifier(resName, "id", ActivityTracker.getApplication().getPackageName());
    }

    public static int getLayoutId(String resName) {
        return getResources2(null).getIdentifier(resName, "layout", ActivityTracker.getApplication().getPackageName());
    }

    public static int getLayoutId(Context context, String resName) {
        return getResources2(context).getIdentifier(resName, "layout", ActivityTracker.getApplication().getPackageName());
    }

    public static int getStyleId(String resName) {
        return getResources2(null).getIdentifier(resName, "style", ActivityTracker.getApplication().getPackageName());
    }

    public static int getStringId(String resName) {
        return getResources2(null).getIdentifier(resName, "string", ActivityTracker.getApplication().getPackageName());
    }

    public static int getColorId(String resName) {
        return getResources2(null).getIdentifier(resName, "color", ActivityTracker.getApplication().getPackageName());
    }

    public static int getColor2(String resName) {
        return getColor3(null, resName);
    }

    /**
     * The colour is read through the context rather than the cached Resources: Context.getColor on
     * API 23 and above, otherwise Resources.getColor.
     */
    public static int getColor3(Context context, String resName) {
        context = getContextOrDefault(context);
        int colorId = getColorId(resName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    public static String getString3(String resName) {
        return getResources2(null).getString(getStringId(resName));
    }

    public static String getFormattedString(String resName, Object... args) {
        // The format string is resolved first, then args are applied with String.format in the
        // default locale.
        return String.format(getResources2(null).getString(getStringId(resName)), args);
    }

    public static int getAttrId(String resName) {
        return getResources2(null).getIdentifier(resName, "attr", ActivityTracker.getApplication().getPackageName());
    }

}
