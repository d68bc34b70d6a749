/*
 * Holds one user's int id and six strings with plain getters and setters and no checks; this class
 * is not Serializable.
 */
package com.maven.mavenflip.model;

/**
 * The user as the new login service returns it.
 */
public class NewUser {

    /**
     * id defaults to 0 and each String to null until its setter is called.
     */
    private int id;
    private String nome;
    private String email;
    private String token;
    private String tipo;
    private String foto;
    /**
     * planoId is held as a String while id is an int, so whatever text the setter gets is kept
     * unparsed.
     */
    private String planoId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getPlanoId() {
        return planoId;
    }

    public void setPlanoId(String planoId) {
        this.planoId = planoId;
    }
}
