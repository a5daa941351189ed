/*
 * Stands in for com.linkedin.platform.utils.Scope of the LinkedIn Mobile SDK: the permissions asked
 * for at sign-in, sent to the sign-in screen as one space-separated string.
 */
package com.linkedin.platform.utils;

public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission W_SHARE = new LIPermission("w_share");
    public static final LIPermission RW_COMPANY_ADMIN = new LIPermission("rw_company_admin");

    private final LIPermission[] permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = permissions;
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    public String createScope() {
        StringBuilder scope = new StringBuilder();
        for (LIPermission permission : permissions) {
            if (scope.length() > 0) {
                scope.append(' ');
            }
            scope.append(permission.name);
        }
        return scope.toString();
    }

    public static class LIPermission {
        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }
    }
}
