/*
 * Bindable property ids, where 0 means all properties changed.
 */
package com.zennorel.mobile;

public class BR {
  public static final int _all = 0;

  public static final int viewmodelTechSupport = 1;
}
