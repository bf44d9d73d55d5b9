/*
 * Immutable request carrying one activation code string.
 */
package com.obreren.ai.app.data.entity;

public class UseActivationCodeDto {
    /** 激活码 */
    public final String code;

    public UseActivationCodeDto(String code) {
        this.code = code;
    }
}
