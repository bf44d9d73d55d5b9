/*
 * Immutable login request holding an ID token string and an area string.
 */
package com.obreren.ai.app.data.entity;

public class GoogleLoginDto {

    public final String idToken;
    public final String area;

    public GoogleLoginDto(String idToken, String area) {
        this.idToken = idToken;
        this.area = area;
    }
}
