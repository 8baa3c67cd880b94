/*
 * Looks up resources by name at runtime with getIdentifier against the application package, so
 * callers need no generated R ids. getResources2 caches one Resources object in a static field.
 * When no application is known yet, it first initialises ActivityTracker from the given context,
 * the top activity or the game activity. Every lookup reads
 * ActivityTracker.getApplication().getPackageName(), so an application must be known by then.
 */
package com.talvinix.vvsdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.talvinix.vvsdk.api.ActivityTracker;

public class ResourceUtil {
    /**
     * Set by the first successful getResources2 call and never reset, so all later calls share it.
     */
    private static Resources resources;

    /**
     * Splits on dots: "R.drawable.icon" gives type "drawable" and name "icon". Fewer than three
     * parts throw ArrayIndexOutOfBoundsException, and an unknown name yields id 0.
     */
    public static int getResIdFromFullName(String path) {
        // path 形如 "R.<type>.<name>"
        int id = getResources2(null).getIdentifier(path.split("\\.")[2], path.split("\\.")[1], ActivityTracker.getApplication().getPackageName());
        return id;
    }

    private static Context getContextOrDefault(Context context) {
        return context != null ? context  : ActivityTracker.getApplication();
    }

    /**
     * Falls back in order through the cache, the application, the given context, the top activity
     * and the game activity. The first source found is cached, so a context passed later is
     * ignored. Returns null when none exists.
     */
    public static Resources getResources2(Context context) {
        if (ActivityTracker.getApplication() == null) {
            if (context != null) {
                ActivityTracker.init(context);
            } else {
                if (ActivityTracker.getTopActivity() != null) {
                    ActivityTracker.init(ActivityTracker.getTopActivity());
                } else if (ActivityTracker.getGameActivity() != null) {
                    ActivityTracker.init(ActivityTracker.getGameActivity());
                }
            }
        }

        if (resources != null) {
            return resources;
        }
        if (ActivityTracker.getApplication() != null) {
            resources = ActivityTracker.getApplication().getResources();
            return resources;
        }
        // This point is reached only when ActivityTracker still has no application after the init
        // attempt above.
        try {
            if (context != null) {
                resources = context.getResources();
                return resources;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (ActivityTracker.getTopActivity() != null) {
                resources = ActivityTracker.getTopActivity().getResources();
                return resources;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (ActivityTracker.getGameActivity() != null) {
                resources = ActivityTracker.getGameActivity().getResources();
                return resources;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resources;
    }

    public static int getDrawableId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "drawable", ActivityTracker.getApplication().getPackageName());
    }

    public static int getRawId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "raw", ActivityTracker.getApplication().getPackageName());
    }

    public static int getXmlId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "xml", ActivityTracker.getApplication().getPackageName());
    }

    public static Drawable getDrawable2(String resourceName) {
        // An unknown name gives id 0, and getDrawable then throws Resources.NotFoundException.
        return getResources2(null).getDrawable(getDrawableId(resourceName));
    }

    public static int getDimenPixelSize(Context context, String resourceName) {
        // The context matters only before the cache is filled, and the dimension id still comes
        // from the application package.
        return getResources2(context).getDimensionPixelSize(getDimenId(resourceName));
    }


    public static int getDimenId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "dimen", ActivityTracker.getApplication().getPackageName());
    }

    public static int getIdResource(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "id", ActivityTracker.getApplication().getPackageName());
    }

    public static int getIdResource(Context context, String resourceName) {
        // The context only chooses the Resources source on a first call, while the package name
        // always comes from the application.
        return getResources2(context).getIdentifier(resourceName, "id", ActivityTracker.getApplication().getPackageName());
    }

    public static int getLayoutId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "layout", ActivityTracker.getApplication().getPackageName());
    }

    public static int getLayoutId(Context context, String resourceName) {
        return getResources2(context).getIdentifier(resourceName, "layout", ActivityTracker.getApplication().getPackageName());
    }


    public static int getStyleId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "style", ActivityTracker.getApplication().getPackageName());
    }

    public static int getStringId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "string", ActivityTracker.getApplication().getPackageName());

    }

    public static int getColorId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "color", ActivityTracker.getApplication().getPackageName());

    }

    public static int getColor2(String resourceName) {
        return getColor3(null, resourceName);
    }

    public static int getColor3(Context context, String resourceName) {
        // A null context falls back to the application. Context.getColor exists from API 23, so
        // older versions go through Resources.getColor.
        context = getContextOrDefault(context);
        int id = getColorId(resourceName);
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }

    public static String getString3(String name) {
        return getResources2(null).getString(getStringId(name));
    }

    /**
     * 取得string内容，格式化处理
     */
    public static String getFormattedString(String name, Object... formatArgs) {
        // Example: a string resource "Level %d" with argument 3 gives "Level 3". A missing name
        // gives id 0, and getString throws.
        return String.format(getResources2(null).getString(getStringId(name)),
                formatArgs);
    }


    /**
     * Resolves an attr by name in the application package, returning 0 when it is not found.
     */
    public static int getAttrId(String resourceName) {
        return getResources2(null).getIdentifier(resourceName, "attr", ActivityTracker.getApplication().getPackageName());
    }
}
