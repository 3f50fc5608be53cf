/*
 * Empty marker interface that AppActions, EpicActions, EpicWebActions and WebActions all
 * implement.
 */
package com.zennorel.mobile.enums

interface BaseActionEnum { }
