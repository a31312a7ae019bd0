package com.sylarex.ctrac.model;

import java.io.Serializable;

/**
 * The logged-in user as SessionManager.setUser stores it. id is the server's user id as decimal
 * text; SessionManager.getUID parses it back to an int.
 */
public class User implements Serializable {
    private String id;
    private String name;
    private String email;

    public User(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getEmail() {
        return this.email;
    }
}
