package com.drabevo.vsuite.flow.enums;

/**
 * Values of android.text.InputType for Field.androidInputType, so flows need no Android classes.
 */
public class AndroidInputType {

    public static final int TYPE_CLASS_TEXT = 0x00000001;
    public static final int TYPE_CLASS_NUMBER = 0x00000002;
    public static final int TYPE_CLASS_PHONE = 0x00000003;
    public static final int TYPE_TEXT_VARIATION_EMAIL_ADDRESS = 0x00000020;
}
