/*
 * Wraps the field map of one answer and the CALLE_ALTURA records that followed it. Each getter
 * reads one field on demand: si for flags, texto for text and numero for integers. si and texto
 * are package-visible statics so CALLE_ALTURA reads its own map the same way.
 */
package com.ixtedex.pasajeros;

import java.util.ArrayList;
import java.util.Map;

/**
 * Answer of the agency's web service: the fields of one SOAP result, read by name. A field the
 * answer leaves out reads as false, 0 or an empty text; only getTexto stays null, which the screens
 * take for a failed connection.
 */
public class Respuesta {
    private final Map<String, String> campos;
    private final ArrayList<CALLE_ALTURA> listDuplicadas;

    public Respuesta(Map<String, String> campos, ArrayList<CALLE_ALTURA> listDuplicadas) {
        this.campos = campos;
        this.listDuplicadas = listDuplicadas;
    }

    /**
     * parseBoolean is true only for the text true in any letter case; an absent field or any other
     * text reads as false.
     */
    static boolean si(Map<String, String> campos, String nombre) {
        return Boolean.parseBoolean(campos.get(nombre));
    }

    /**
     * An absent field becomes empty text, so callers can concatenate or compare it without a null
     * check.
     */
    static String texto(Map<String, String> campos, String nombre) {
        String valor = campos.get(nombre);
        return valor == null ? "" : valor;
    }

    /**
     * Trims before parsing, so " 42 " gives 42. Empty, absent or non-numeric text gives 0, and so
     * does a number beyond int range.
     */
    private int numero(String nombre) {
        try {
            return Integer.parseInt(texto(campos, nombre).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getError_conexion() { return si(campos, "Error_conexion"); }
    public boolean getError_conexionServidor() { return si(campos, "Error_conexionServidor"); }
    public boolean getErrorConexionAgencia() { return si(campos, "ErrorConexionAgencia"); }
    public boolean getServicioOffLine() { return si(campos, "ServicioOffLine"); }
    public boolean getVersionIncorrecta() { return si(campos, "VersionIncorrecta"); }
    public boolean getActualizacionObligatoria() { return si(campos, "ActualizacionObligatoria"); }
    public String getURI() { return texto(campos, "URI"); }

    public boolean getPedirConfirmacion() { return si(campos, "PedirConfirmacion"); }
    public boolean getDireccionInvalida() { return si(campos, "DireccionInvalida"); }
    public boolean getCallesAlternativas() { return si(campos, "CallesAlternativas"); }
    public boolean getCallesDuplicadas() { return si(campos, "CallesDuplicadas"); }
    /**
     * As built by conexionServicioWebSOAP, this is an empty list when the service did not answer.
     */
    public ArrayList<CALLE_ALTURA> getListDuplicadas() { return listDuplicadas; }
    public boolean getViajeReciente() { return si(campos, "ViajeReciente"); }
    /**
     * Read straight from the map, so an absent Texto stays null, unlike the other text getters.
     */
    public String getTexto() { return campos.get("Texto"); }
    public String getCalle1() { return texto(campos, "Calle1"); }
    public String getCalle2() { return texto(campos, "Calle2"); }
    public String getDireccion() { return texto(campos, "Direccion"); }
    public String getAbrLocalidad() { return texto(campos, "AbrLocalidad"); }

    public boolean getPedidoConfirmado() { return si(campos, "PedidoConfirmado"); }
    public boolean getEsReserva() { return si(campos, "EsReserva"); }
    public boolean getNoHayPedidoRealizado() { return si(campos, "NoHayPedidoRealizado"); }
    public boolean getExcedioTiempoConfirmacion() { return si(campos, "ExcedioTiempoConfirmacion"); }
    public boolean getOtraAgencia() { return si(campos, "OtraAgencia"); }
    public boolean getNoPuedeSolicitar() { return si(campos, "NoPuedeSolicitar"); }

    public int getNroViaje() { return numero("NroViaje"); }
    public boolean getTieneMovil() { return si(campos, "TieneMovil"); }
    public String getMovil() { return texto(campos, "Movil"); }
    public boolean getYaOcupado() { return si(campos, "YaOcupado"); }
    public boolean getNegativo() { return si(campos, "Negativo"); }

    public String getToken() { return texto(campos, "Token"); }
    public int getTiempo() { return numero("Tiempo"); }
    public String getMensaje() { return texto(campos, "Mensaje"); }
}
