/*
 * Immutable request body with a boxed integer type and an email address.
 */
package com.obreren.ai.app.data.entity;

public class EmailSendDto {

    public final Integer type;
    public final String email;

    public EmailSendDto(Integer type, String email) {
        this.type = type;
        this.email = email;
    }
}
