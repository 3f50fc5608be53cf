package com.zennorel.mobile;

// Class used to trigger data binding compilation
public class DataBindingTriggerClass {
}
