/*
 * Declares the app's custom permission name as a string constant.
 */
package com.quadera;

public final class Manifest {
    public static final class permission {
        public static final String quadera = "getui.permission.GetuiService.com.quadera";
    }
}
