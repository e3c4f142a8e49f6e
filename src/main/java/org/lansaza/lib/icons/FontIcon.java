/*
 * Holds one icon: a name and an integer character code. Icons order by name, and getSafeName
 * passes the name through StringHelper.toDisplayName.
 */
package org.lansaza.lib.icons;

import android.text.TextUtils;

import org.lansaza.lib.utils.StringHelper;

public class FontIcon implements Comparable<FontIcon> {
    private String name;
    private int code;

    public int getCode() {
        return code;
    }

    public String getSafeName() {
        return StringHelper.toDisplayName(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(FontIcon o) {
        return name.compareTo(o.name);
    }

    /**
     * Lowercasing makes "Home" and "home" the same key once FontIconSet stores icons by name. A
     * null or empty name becomes "".
     */
    protected void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            this.name = name.toLowerCase();
        } else {
            this.name = "";
        }
    }

    protected void setCode(int code) {
        this.code = code;
    }
}
