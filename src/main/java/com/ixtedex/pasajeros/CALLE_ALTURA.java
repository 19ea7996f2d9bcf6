package com.ixtedex.pasajeros;

import java.util.Map;

/**
 * A street and number as the web service names it: a point resolved on the map, or one of the
 * streets of the same name in several localities.
 */
public class CALLE_ALTURA {
    private final Map<String, String> campos;

    public CALLE_ALTURA(Map<String, String> campos) {
        this.campos = campos;
    }

    public boolean isHayError() { return Respuesta.si(campos, "HayError"); }
    public boolean isErrorConexion() { return Respuesta.si(campos, "ErrorConexion"); }
    public boolean isErrorConexionAgencia() { return Respuesta.si(campos, "ErrorConexionAgencia"); }
    public boolean isServicioOffLine() { return Respuesta.si(campos, "ServicioOffLine"); }
    public boolean isVersionIncorrecta() { return Respuesta.si(campos, "VersionIncorrecta"); }
    public boolean isActualizacionObligatoria() { return Respuesta.si(campos, "ActualizacionObligatoria"); }
    public boolean isCalleNoEncontrada() { return Respuesta.si(campos, "CalleNoEncontrada"); }
    public String getURI() { return Respuesta.texto(campos, "URI"); }

    public String getCalle() { return Respuesta.texto(campos, "Calle"); }
    public String getAltura() { return Respuesta.texto(campos, "Altura"); }
    public String getDesde() { return Respuesta.texto(campos, "Desde"); }
    public String getHasta() { return Respuesta.texto(campos, "Hasta"); }
    public String getLocalidad() { return Respuesta.texto(campos, "Localidad"); }
    public String getIdlocalidad() { return Respuesta.texto(campos, "Idlocalidad"); }
    public String getDemora() { return Respuesta.texto(campos, "Demora"); }
    public String getZona() { return Respuesta.texto(campos, "Zona"); }

    public String getIdEnAgencia() { return Respuesta.texto(campos, "IdEnAgencia"); }
    public String getIdLocalidadEnAgencia() { return Respuesta.texto(campos, "IdLocalidadEnAgencia"); }
    public String getPrefijo() { return Respuesta.texto(campos, "Prefijo"); }

    /**
     * The text a picked row of the duplicates list leaves in the street field.
     */
    @Override
    public String toString() {
        return getCalle() + " (" + getLocalidad() + ")";
    }
}
