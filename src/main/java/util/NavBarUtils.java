package util;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewConfiguration;

public final class NavBarUtils {

    private NavBarUtils() {
    }

    /** 系统是否显示导航栏：系统配置 config_showNavigationBar 为真且没有实体菜单键 */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id) && !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
