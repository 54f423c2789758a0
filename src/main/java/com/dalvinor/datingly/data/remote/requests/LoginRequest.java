/*
 * Holds the two login fields fixed at construction; it has no getters or setters.
 */
package com.dalvinor.datingly.data.remote.requests;

/**
 * Sent as {"email", "password"}.
 */
public class LoginRequest {

    private String email;
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
