/*
 * Immutable sign-up payload: account type, phone area code, account, password and verification
 * code, all set once.
 */
package com.obreren.ai.app.data.entity;

public class SignUpDto {
    /** 账号类型 */
    public final String type;
    /** 手机区号 */
    public final String phoneArea;
    /** 账号 */
    public final String account;
    /** 密码 */
    public final String password;
    /** 验证码 */
    public final String verificationCode;

    /**
     * Five String parameters in a row: a swap compiles silently, so callers must keep the declared
     * order.
     */
    public SignUpDto(String type, String phoneArea, String account, String password, String verificationCode) {
        this.type = type;
        this.phoneArea = phoneArea;
        this.account = account;
        this.password = password;
        this.verificationCode = verificationCode;
    }
}
