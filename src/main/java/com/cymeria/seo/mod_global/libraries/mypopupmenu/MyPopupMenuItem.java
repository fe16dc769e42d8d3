package com.cymeria.seo.mod_global.libraries.mypopupmenu;

/**
 * 
 * Construcción de una clase para identificar un item del menu
 * 
 */
public class MyPopupMenuItem {

	private int itemId;
	private int resIdIcon;
	/**
	 * 0 means the default text color is kept. It can only be changed through setResIdTextColor.
	 */
	private int resIdTextColor;
	private String titleText;
	
	/**
	 * Constructor de la clase en la cual necesitamos conocer el id que corresponde
	 * al item, el recurso de imagen del icono y el texto que utilizará como titulo
	 * @param itemId
	 * @param resIdIcon
	 * @param titleText
	 */
	public MyPopupMenuItem(int itemId, int resIdIcon, String titleText) {
		
		this.itemId = itemId;
		// Read once when the item is added to the menu. Later changes do not affect views already
		// built.
		this.resIdIcon = resIdIcon;		
		this.titleText = titleText;
	}

	public int getItemId() {
		return itemId;
	}
	
	public String getTitleText() {
		return titleText;
	}
	
	public int getResIdIcon() {
		return resIdIcon;
	}
	
	public void setResIdIcon(int resIdIcon) {
		
		this.resIdIcon = resIdIcon;
	}
	
	public int getResIdTextColor() {
		return resIdTextColor;
	}
	
	public void setResIdTextColor(int resIdTextColor) {
		
		this.resIdTextColor = resIdTextColor;
	}

}
