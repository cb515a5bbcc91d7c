/*
 * Three login methods as bare constants with no attached values or lookup.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

/**
 * 说明： 记录这支APP中使用过那些登入方式。
 */
public enum LoginType {
    ACCOUNT, FACEBOOK, LINE
}
