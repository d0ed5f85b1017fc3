package com.drabevo.vsuite.android.agency.zanaco.activity;

import com.drabevo.vsuite.android.core.view.activity.LoginActivity;

/**
 * The app's launcher: the core login screen. The menu's logout item names it.
 */
public class ZanacoLoginActivity extends LoginActivity {
}
