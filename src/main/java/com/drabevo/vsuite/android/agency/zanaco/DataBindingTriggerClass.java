package com.drabevo.vsuite.android.agency.zanaco;

/*
Dummy class to trigger auto-generation of data binding classes.
 */
public class DataBindingTriggerClass {
}
