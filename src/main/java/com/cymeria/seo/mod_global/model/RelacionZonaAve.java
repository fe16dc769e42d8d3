/*
 * Pairs an Ave with a relation type that takes one of the four string codes declared below.
 */
package com.cymeria.seo.mod_global.model;

public class RelacionZonaAve {
	public Ave aveRelacionada;
	public String tipoRelacion;
	public final static String RESIDENTE = "1";
	public final static String ESTIVAL = "2";
	public final static String INVERNANTE = "3";
	public final static String EN_PASO = "4";
}
