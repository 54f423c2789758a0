package com.dalvinor.datingly.data.remote.requests;

/**
 * Sign-up body {"name", "username", "email", "password", "dob"}. dob is "yyyy-M-d" as edit_user
 * sends it; Gson leaves it out when null.
 */
public class RegisterRequest {

    private String name;
    private String username;
    private String email;
    private String password;
    private String dob;

    public RegisterRequest(String name, String username, String email, String password, String dob) {
        this.name = name;
        this.username = username;
        this.email = email;
        this.password = password;
        this.dob = dob;
    }
}
