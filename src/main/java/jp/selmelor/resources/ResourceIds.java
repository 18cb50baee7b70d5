/*
 * Resolves platform ("android" package) layout and view ids by name. Each enum constant's name is
 * passed as the resource name or type through toString, so a constant must spell the resource name
 * exactly, and renaming one breaks its lookup.
 */
package jp.selmelor.resources;

public final class ResourceIds {

    public static int getLayoutId(HeaderLayoutName name) {
        return SystemResources.findSystemResourceId(name.toString(), ResourceType.layout);
    }

    public static int getViewId(ViewIdName name) {
        return SystemResources.findSystemResourceId(name.toString(), ResourceType.id);
    }

    /**
     * These constant names double as the resource type strings that getIdentifier expects.
     */
    public enum ResourceType {
        string,
        color,
        drawable,
        layout,
        id,
        dimen,
    }


    public enum StatusBarDimen {
        status_bar_height,
    }

    public enum ViewIdName {
        alertTitle,
        title_template,
    }

    public enum HeaderLayoutName {
        preference_header_item,
        preference_header_item_material,
    }
}
