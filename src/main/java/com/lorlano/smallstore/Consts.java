/*
 * Distinct int request codes, 101 to 108 in order, in one place, so screens that start others for
 * a result can tell the results apart.
 */
package com.lorlano.smallstore;

public class Consts {
    public static final int REQUEST_CODE_PICK_IMAGE = 101;
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 102;
    public static final int REQUEST_CODE_CROP_IMAGE = 103;
    public static final int REQUEST_CODE_NICKNAME = 104;
    public static final int REQUEST_CODE_SEX = 105;
    public static final int REQUEST_CODE_PHONE = 106;
    public static final int REQUEST_CODE_HOME = 107;
    public static final int REQUEST_CODE_LOC = 108;
}
