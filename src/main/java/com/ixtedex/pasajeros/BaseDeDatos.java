/*
 * Stores saved addresses and known streets in a local SQLite database, and creates both tables
 * from SQL text held in string resources. Each public method opens the writable database, runs one
 * statement or query, and closes it again. Every one of them reuses the dbName field, so calls are
 * not meant to overlap. Statements are built by reading a resource template and replacing its
 * marker tokens with values escaped by escapar. The two save methods first run an existence query
 * and insert only when it returns no rows, which keeps duplicate streets and addresses out.
 */
package com.ixtedex.pasajeros;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BaseDeDatos extends SQLiteOpenHelper {
    SQLiteDatabase dbName;
    String _insertDatos;
    /**
     * Kept so the SQL templates in string resources can be read whenever a statement is built.
     */
    Context contexto;
    public BaseDeDatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        contexto = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs once, when the database file is first created; both tables must exist before any
        // other method here queries them.
        db.execSQL(contexto.getString(R.string.DB_crear_tabla_direcciones));
        db.execSQL(contexto.getString(R.string.DB_crear_tabla_calles));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Inserts only when no row matches the same street and locality, so saving the same pair twice
     * still leaves a single row.
     */
    public void Guardar_calle(String calle, String localidad)
    {
        // existeCalle opens and closes its own connection before this block opens a new one, so
        // the check and the insert never share a handle.
        if (!this.existeCalle(calle, localidad))
        {
            dbName= this.getWritableDatabase();
            String comandoInsert = this.generarSentenciaInsertCalle(calle, localidad);
            dbName.execSQL(comandoInsert);
            dbName.close();
        }
    }

    /**
     * Returns true when the existence query yields at least one row; the count is read before the
     * cursor and the database are closed.
     */
    private boolean existeCalle(String calle, String localidad)
    {
        boolean existe = false;
        dbName= this.getWritableDatabase();
        String scriptSQL = generarCalleExiste(calle, localidad);
        Cursor c = dbName.rawQuery(scriptSQL, null);
        if (c.getCount() > 0) existe = true;
        c.close();
        dbName.close();
        return  existe;

    }

    /**
     * The duplicate check compares only street, cross street, number and locality, so repeating an
     * address with a different comentario or direccion does not add a new row.
     */
    public void Guardar_direccion(String calle, String esquina, int altura, String localidad, String comentario, String direccion)
    {
        if (!this.existeDireccion(calle, esquina, altura, localidad))
        {
            dbName= this.getWritableDatabase();
            String comandoInsert = this.generarSentenciaInsertDireccion(calle, esquina, altura, localidad, comentario, direccion);
            dbName.execSQL(comandoInsert);
            dbName.close();
        }
    }

    private boolean existeDireccion(String calle, String esquina, int altura, String localidad)
    {
        boolean existe = false;
        dbName= this.getWritableDatabase();
        String scriptSQL = generarDireccionExiste(calle, esquina,altura ,localidad);
        Cursor c = dbName.rawQuery(scriptSQL, null);
        if (c.getCount() > 0) existe = true;
        c.close();
        dbName.close();
        return existe;
    }

    /**
     * Builds one Direccion per row, looking up each column by name; an empty table gives an empty
     * list, not null.
     */
    public ArrayList<Direccion> Obtener_Direcciones()
    {
        ArrayList<Direccion> direccionDTO = new ArrayList<Direccion>();
        dbName= this.getWritableDatabase();
        String scriptSQL = generarScriptObtenerDirecciones();
        Cursor c = dbName.rawQuery(scriptSQL, null);
        while (c.moveToNext()){
            Direccion dir = new Direccion();
            dir.setIdFavorita(c.getInt(c.getColumnIndex("ID")));
            dir.setCalle(c.getString(c.getColumnIndex("CALLE")));
            dir.setAltura(c.getInt(c.getColumnIndex("ALTURA")));
            dir.setEsquina(c.getString(c.getColumnIndex("ESQUINA")));
            dir.setComentario(c.getString(c.getColumnIndex("COMENTARIO")));
            dir.setLocalidad(c.getString(c.getColumnIndex("LOCALIDAD")));
            dir.setDireccion(c.getString(c.getColumnIndex("DIRECCION")));
            direccionDTO.add(dir);
        }
        c.close();
        dbName.close();
        return direccionDTO;
    }

    /**
     * Returns the streets that the combo search template matches for the given text and locality,
     * each as a CALLE holding its name and locality.
     */
    public ArrayList<CALLE> obtenerCallesCombo(String calle, String localidad)
    {
        ArrayList<CALLE> listaCalles = new ArrayList<CALLE>();
        dbName= this.getWritableDatabase();
        String sql = generarSentenciaBuscarCalle(calle,localidad);
        Cursor c= dbName.rawQuery(sql, null);
        while (c.moveToNext()) {
            CALLE calleItem = new CALLE();
            calleItem.setLocalidad(c.getString(c.getColumnIndex("LOCALIDAD")));
            calleItem.setNombre(c.getString(c.getColumnIndex("CALLE")));
            listaCalles.add(calleItem);
        }
        c.close();
        dbName.close();
        return listaCalles;
    }

    public void Eliminar_direccion(int id)
    {
        dbName= this.getWritableDatabase();
        String sql = generarSentenciaDelete(id);
        dbName.execSQL(sql);
        dbName.close();
    }
    /**
     * Puts the numeric id in place of marcaId with no quoting; for example, id 7 replaces the
     * token with 7.
     */
    private String generarSentenciaDelete(int id)
    {
        String result = contexto.getString(R.string.DB_eliminar_direccion);
        result = result.replace("marcaId", ""+id);
        return result;
    }

    private String generarScriptObtenerDirecciones()
    {
        return contexto.getString(R.string.DB_Obtener_direcciones);
    }

    // Doubles single quotes so values can't break out of SQL string literals
    private String escapar(String valor)
    {
        // For example, O'Higgins becomes O''Higgins, and null passes through as null.
        return valor == null ? null : valor.replace("'", "''");
    }

    private String generarCalleExiste(String calle, String localidad)
    {
        String result = contexto.getString(R.string.DB_existe_calle_idlocalidad);
        // The empty-string prefix turns a null locality into the text null. calle has no such
        // prefix and must not be null, because String.replace rejects a null replacement.
        result = result.replace("marcaLocalidad", ""+escapar(localidad));
        result = result.replace("marcaCalle", escapar(calle));
        return  result;
    }

    private String generarDireccionExiste(String calle, String esquina, int altura, String localidad)
    {
        String result = contexto.getString(R.string.DB_existe_direccion);
        result = result.replace("marcaLocalidad", ""+escapar(localidad));
        result = result.replace("marcaCalle", escapar(calle));
        // A cross street equal to maker, in any letter case, is matched as an empty string, which
        // is also how the insert stores it, so the check and the insert agree.
        if (esquina.equalsIgnoreCase("maker")) esquina = "";
        result = result.replace("marcaEsquina", escapar(esquina));
        // altura is a plain int, so it goes into the query unquoted.
        result = result.replace("marcaAltura", ""+altura);

        return  result;
    }

    private String generarSentenciaInsertCalle(String calle, String localidad)
    {
        String result = contexto.getString(R.string.DB_crear_insert_calles);
        // Produces the quoted value list; for example, calle Mitre and localidad Centro give
        // 'Mitre', 'Centro'.
        String insertDatos =  "'" + escapar(calle) + "', '" + escapar(localidad) + "'";
        result = result.replace("marcasql", insertDatos);
        return result;
    }

    private String generarSentenciaInsertDireccion(String calle, String esquina, int altura, String localidad, String comentario, String direccion)
    {
        String result = contexto.getString(R.string.DB_crear_insert_direcciones);
        if (esquina.equalsIgnoreCase("maker")) esquina = "";
        // Values go in this order: locality, street, number, cross street, comment, address, then
        // a literal 0, and the template must list its columns in the same order. For altura 1234
        // the number appears as 1234 without quotes.
        String insertDatos =  " '" + escapar(localidad) + "', '" + escapar(calle) + "', " + altura + ", '" + escapar(esquina) + "', '" + escapar(comentario) + "', '" + escapar(direccion) + "', 0";
        result = result.replace("marcasql", insertDatos);
        return result;
    }

    private String generarSentenciaBuscarCalle(String calle, String id_localidad_seleccionada)
    {
        String result = contexto.getResources().getString(R.string.DB_Obtener_calles_combos);
        result = result.replace("marcaCalle", escapar(calle));
        result = result.replace("marcaLocalidad", escapar(id_localidad_seleccionada));
        return result;
    }


    /**
     * Plain holder for one street search result.
     */
    public class CALLE
    {
        private String localidad;
        private String nombre;

        public String getLocalidad() {
            return localidad;
        }

        public void setLocalidad(String localidad) {
            this.localidad = localidad;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        /**
         * Returns nombre so that list widgets showing CALLE items display the street name; nombre
         * must be set first, or this call throws.
         */
        @Override
        public String toString() {
            return nombre.toString();
        }
    }


}
