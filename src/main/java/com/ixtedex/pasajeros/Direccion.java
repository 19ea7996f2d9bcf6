/*
 * A plain holder with one getter per field and a setter for all but one; nothing is validated or
 * derived. Reservations built by ObtenerReservas fill only direccion and fechaReserva, so their
 * other fields keep the defaults, null or 0.
 */
package com.ixtedex.pasajeros;

/**
 * An address: a favourite kept by BaseDeDatos, or a reservation sent by the web service.
 */
public class Direccion {
    private int idFavorita;
    private String calle;
    /**
     * The number is an int here, while CALLE_ALTURA hands it over as text.
     */
    private int altura;
    private String esquina;
    private String comentario;
    private String localidad;
    /**
     * With a getter and no setter, idLocalidad stays 0 unless code inside this class assigns it.
     */
    private int idLocalidad;
    private String direccion;
    private String fechaReserva;

    public int getIdFavorita() {
        return idFavorita;
    }

    public void setIdFavorita(int idFavorita) {
        this.idFavorita = idFavorita;
    }

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public int getAltura() {
        return altura;
    }

    public void setAltura(int altura) {
        this.altura = altura;
    }

    public String getEsquina() {
        return esquina;
    }

    public void setEsquina(String esquina) {
        this.esquina = esquina;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public int getIdLocalidad() {
        return idLocalidad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getFechaReserva() {
        return fechaReserva;
    }

    public void setFechaReserva(String fechaReserva) {
        this.fechaReserva = fechaReserva;
    }
}
