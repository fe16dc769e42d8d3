/*
 * Pairs a related Ave with a relation type taken from the two string codes declared here.
 */
package com.cymeria.seo.mod_global.model;

public class RelacionAveAve {
	public Ave aveRelacionada;
	public String tipoRelacion;
	public final static String POR_CANTO="1";
	public final static String POR_ASPECTO_FISICO="2";
}
