/*
 * Serializable login payload; the constructor sets email and senha only, and tipo and nome stay
 * null with no setters.
 */
package com.maven.mavenflip.model;

import java.io.Serializable;

public class NewLoginPost implements  Serializable {

    private String tipo;
    private String email;
    private String senha;
    private String nome;

    public NewLoginPost(String email, String senha) {
        this.email = email;
        this.senha = senha;
    }

}
