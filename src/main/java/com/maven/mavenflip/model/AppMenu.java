/*
 * Tree node for a menu, with an id, a name, child nodes in filhos and three color strings, plus
 * two ways to copy a node.
 */
package com.maven.mavenflip.model;

import java.util.ArrayList;

public class AppMenu implements Cloneable {
	public Integer id;
	public String nome;
	public ArrayList<AppMenu> filhos = new ArrayList<AppMenu>();

	public int type;
	public String color;
	public String bgcolor;
	public String selcolor;

	/**
	 * Copies the given item rather than this one; filhos becomes a new list that holds the same
	 * child objects, so the children stay shared.
	 */
	public AppMenu copyAppMenu(AppMenu menuItem) {
		AppMenu copyAppMenu = new AppMenu();
		copyAppMenu.id = menuItem.id;
		copyAppMenu.nome = menuItem.nome;
		copyAppMenu.filhos = new ArrayList<>(menuItem.filhos);

		copyAppMenu.type = menuItem.type;

		copyAppMenu.color = menuItem.color;
		copyAppMenu.bgcolor = menuItem.bgcolor;
		copyAppMenu.selcolor = menuItem.selcolor;

		return copyAppMenu;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
