/*
 * Stand-in for the HtmlLayout layout manager, which no package registry serves: a small working
 * replacement written from its one caller (dravetro.guisw.InstructionHelper). It reads the table
 * description "<table rows=R cols=C><tr><td component="name" colspan=N horz="center">..." and
 * places each component added under a cell's name in that cell; the placing itself is handed on
 * to the JDK's GridBagLayout.
 */
package org.htmllayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlLayout implements LayoutManager2 {
	private static final Pattern TAG = Pattern.compile("<(tr|td)([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|(\\S+))");

	private final GridBagLayout grid = new GridBagLayout();
	private final HashMap<String, GridBagConstraints> cells = new HashMap<>();

	public HtmlLayout(String table) {
		int row = -1, col = 0;
		Matcher m = TAG.matcher(table);
		while (m.find()) {
			if (m.group(1).equalsIgnoreCase("tr")) {
				row++;
				col = 0;
				continue;
			}
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = col;
			c.gridy = row;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(1, 2, 1, 2);
			String name = null;
			Matcher a = ATTR.matcher(m.group(2));
			while (a.find()) {
				String value = a.group(2) != null ? a.group(2) : a.group(3);
				switch (a.group(1).toLowerCase()) {
				case "component": name = value; break;
				case "colspan": c.gridwidth = Integer.parseInt(value); break;
				case "horz": if (value.equalsIgnoreCase("center")) c.anchor = GridBagConstraints.CENTER; break;
				}
			}
			col += c.gridwidth;
			if (name != null) cells.put(name, c);
		}
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		GridBagConstraints c = cells.get(constraints);
		grid.addLayoutComponent(comp, c != null ? c : new GridBagConstraints());
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		grid.removeLayoutComponent(comp);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return grid.preferredLayoutSize(parent);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return grid.minimumLayoutSize(parent);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return grid.maximumLayoutSize(target);
	}

	@Override
	public void layoutContainer(Container parent) {
		grid.layoutContainer(parent);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return grid.getLayoutAlignmentX(target);
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return grid.getLayoutAlignmentY(target);
	}

	@Override
	public void invalidateLayout(Container target) {
		grid.invalidateLayout(target);
	}
}
