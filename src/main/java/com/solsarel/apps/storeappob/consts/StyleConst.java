package com.solsarel.apps.storeappob.consts;

/**
 * Intent extra keys of the style screens. PERSONAL_ID is also the SharedPreferences key of the
 * user's own personal id.
 */
public class StyleConst {
    public static final String CONTENT_ID = "CONTENT_ID";
    public static final String PRODUCT_URL = "PRODUCT_URL";
    public static final String PRODUCT_TITLE = "PRODUCT_TITLE";
    public static final String PERSONAL_ID = "PERSONAL_ID";
    public static final String COLLECTION = "COLLECTION";
    public static final String PROFILE = "PROFILE";
    public static final String SHOW_CAMERA = "SHOW_CAMERA";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final String ROLE_TYPE = "ROLE_TYPE";
}
