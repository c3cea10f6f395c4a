package com.android.jsbcmasterapp.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A module of the host app and its display style; all modules by name are read at start-up from
 * assets/app_settings.json.
 */
public class ModuleConfig {
    public static Map<String, ModuleConfig> modulesMap = new HashMap<>();

    public String name;
    /**
     * "grid" or "default".
     */
    public String style;

    public String getStyle() {
        return style;
    }
}
