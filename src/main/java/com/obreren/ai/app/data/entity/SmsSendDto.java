/*
 * Immutable request to send a verification code, naming its type, the phone area code and the
 * phone number or email.
 */
package com.obreren.ai.app.data.entity;

/**
 * Desc:  发送验证码
 */
public class SmsSendDto {
    /** 验证类型 */
    public final Integer type;
    /** 手机区号 */
    public final String phoneArea;
    /** 手机号或者邮箱 */
    public final String phone;

    public SmsSendDto(Integer type, String phoneArea, String phone) {
        this.type = type;
        this.phoneArea = phoneArea;
        this.phone = phone;
    }
}
