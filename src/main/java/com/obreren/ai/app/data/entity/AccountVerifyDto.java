/*
 * Immutable request body of three strings: an account type, a phone area and the value to verify.
 */
package com.obreren.ai.app.data.entity;

public class AccountVerifyDto {

    public final String type;
    public final String phoneArea;
    public final String value;

    public AccountVerifyDto(String type, String phoneArea, String value) {
        this.type = type;
        this.phoneArea = phoneArea;
        this.value = value;
    }
}
