/*
 * Seven bare constants with no attached values, compared by identity or name.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

/**
 * 寄出验证码的发送者类型
 */
public enum Sender {
    LOGIN_ACCOUNT_NOT_VERIFY,
    LOGIN_THREE_PARTY_NOT_VERIFY,
    LINKING_MEMBER,
    LINKING_NOT_MEMBER,
    REGISTRATION,
    FORGOT_PASSWORD,
    TEST_A
}
