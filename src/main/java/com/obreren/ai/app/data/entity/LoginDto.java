/*
 * Immutable login request built from account type, phone area, account and password; clientType is
 * not a parameter and is always set to "USER_APP".
 */
package com.obreren.ai.app.data.entity;

public class LoginDto {

    public final String accountType;
    public final String phoneArea;
    public final String account;
    public final String password;
    public final String clientType;

    public LoginDto(String accountType, String phoneArea, String account, String password) {
        this.accountType = accountType;
        this.phoneArea = phoneArea;
        this.account = account;
        this.password = password;
        this.clientType = "USER_APP";
    }
}
