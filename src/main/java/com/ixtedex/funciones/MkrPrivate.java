/*
 * Encodes a string by adding a random offset of 10 to 25 to each character code and writing it in
 * decimal behind one pad character. It then appends a random number from 1 to 65535, the input
 * length, the offset and a final pad, and prefixes as many random characters as the offset.
 */
package com.ixtedex.funciones;

import java.util.Random;

public class MkrPrivate {

	static Random RND = new Random();

	public static String Encriptar (String palabra) 
	{
		int max_align = 51;
		int max_relleno = 9;

		int num = RND.nextInt(65535) + 1;
		int _numero_sumar = RND.nextInt(16) + 10;
		String _password = "";

		for (int _i = 0; _i < palabra.length(); _i++) 
		{
			int numero = RND.nextInt(max_align);
			// With offset 10, 'A' (65) gives "75", under three digits, so its pad is a digit 1 to
			// 9; 'z' (122) gives "132", so its pad is a letter.
			String _relleno = String.valueOf (palabra.charAt (_i) + _numero_sumar).length() < 3 ? String.valueOf(RND.nextInt(max_relleno) + 1) : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".substring(numero, numero + 1);
			_password += _relleno + String.valueOf(palabra.charAt(_i) + _numero_sumar);
		}
		_password += String.valueOf (num);

		int numFin = RND.nextInt(max_align);
		String _relleno_Fina  =  palabra.length() < 10 ? String.valueOf(RND.nextInt(max_relleno) + 1) : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".substring(numFin, numFin + 1);

		// Relleno inicial de tantos caracteres aleatorios como el numero sumado
		_password = Generar_Caracteres(_numero_sumar) + _password + String.valueOf(palabra.length()) + String.valueOf(_numero_sumar) + _relleno_Fina;

		return _password;
	}

	private static String Generar_Caracteres (int _cantidad)
	{
		String _numeros = "";

		for (int _i = 0; _i < _cantidad; _i++)
			_numeros += Generar_Caracter();

		return _numeros;
	}

	private static String Generar_Caracter ()
	{
		// Only '4' or '5' can result, since every value in 48..57 starts with one of them.
		int num = RND.nextInt(10) + 48;
		// Primer digito del valor decimal (48..57)
		return String.valueOf(String.valueOf(num).charAt(0));
	}
}
