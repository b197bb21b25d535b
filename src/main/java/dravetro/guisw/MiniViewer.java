/*
 * Opens a Swing window that renders an LDraw part with the software renderer and lets the user
 * pick a sub-part, a build step, the camera and display options. The constructor loads the
 * context, parses an optional definition, builds the controls and wires each one either to a
 * geometry rebuild through the nested worker or to a plain re-render. The worker refills three
 * shared lists of triangles, lines and aux lines, which update() hands to ImageRenderer. The
 * result is cached in lastImg and drawn by the render panel. Changes of part, step, studs or
 * highlight need a rebuild before update(), while camera and form changes need only update().
 */
package dravetro.guisw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawLineAuxLine;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.ldraw.LDrawPoint;
import dravetro.swrender.AuxLine;
import dravetro.swrender.CroppableBufferedImage;
import dravetro.swrender.ImageRenderer;
import dravetro.swrender.Line;
import dravetro.swrender.RenderSettings;
import dravetro.swrender.Triangle;

public class MiniViewer
{
	/**
	 * Model shown at list index 0; Load replaces it, and the list model reads this field on every
	 * call, so the list follows the new value.
	 */
	private LDrawPart part;
	
	/**
	 * Starts with no definition, so an empty part is shown until one is loaded.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new MiniViewer(null));
	}
	
	/**
	 * Builds the viewer on the Swing event thread from LDraw definition text; a null or empty
	 * string gives an empty part.
	 */
	public static void show(String partDef) {
		SwingUtilities.invokeLater(() -> new MiniViewer(partDef));
	}
	
	/**
	 * Cleared and refilled by ViewWorker and read by update(); all of this runs on the event
	 * thread.
	 */
	private final List<Triangle> tris = new ArrayList<>();
	private final List<Line> lines = new ArrayList<>();
	private final List<AuxLine> auxLines = new ArrayList<>();
	/**
	 * Null until the first update(); export and painting check for that.
	 */
	private CroppableBufferedImage lastImg;
	private JPanel renderPanel;
	private RenderSettings settings;
	/**
	 * Set by the form radio buttons; false hands an empty list to the renderer without rebuilding
	 * geometry.
	 */
	private boolean showTris = true, showLines = true;
	
	
	private MiniViewer(String partDef) {
		LDILogger logger = new LDILogger() {
			public void log(String text) {
				System.out.println(text);
			}
		};
		
		// Without a default context file the constructor returns before any window is created.
		LDrawPart contextPart = LDIContext.loadDefaultContextFile();
		if (contextPart == null) {
			System.out.println("no context");
			return;
		}
		
		LDIContext ctx = LDIContext.load(contextPart, null);
		if (partDef != null && partDef.length() > 0) {
			try {
				BufferedReader br = new BufferedReader(new StringReader(partDef));
				// On an IOException part stays null and the fallback below applies.
				part = LDrawFiles.parseDef("intern.mpd", br, LDrawPartOrigin.SELF, logger);
				br.close();
			} catch (IOException ex) {
				System.out.println("internal model failed");
			}
		}
		
		// An empty part is used when nothing was given or parsing failed, so the list and step
		// spinner always have a model.
		if (part == null)
			part = new LDrawPart();
		
		JFrame frame = new JFrame("MiniBrick");
		Container pane = frame.getContentPane();
		pane.setLayout(new BorderLayout());
		
		JPanel south = new JPanel(new BorderLayout());
		
		JPanel west = new JPanel(new BorderLayout());
		// Index 0 is the top-level part and indices 1..n are its subParts, so a part with two
		// sub-parts gives size 3, and size is 1 when subParts is null.
		JList<LDrawPart> subs = new JList<>(new DefaultListModel<LDrawPart>() {
			private static final long serialVersionUID = 1L;
			public int getSize() {
				if (part == null || part.subParts == null) return 1;
				return part.subParts.size() + 1;
			}

			public LDrawPart getElementAt(int index) {
				if (index == 0) return part;
				return part.subParts.get(index - 1);
			}
		});
		// One JLabel is reused for every cell and shows the part's givenFilename.
		subs.setCellRenderer(new ListCellRenderer<LDrawPart>() {
			private JLabel label = new JLabel();
			@Override
			public Component getListCellRendererComponent(JList<? extends LDrawPart> list, LDrawPart listpart, int index, boolean isSelected, boolean cellHasFocus) {
				String s = listpart.givenFilename;
				label.setText(s);
				
				if (isSelected) {
					label.setBackground(list.getSelectionBackground());
					label.setForeground(list.getSelectionForeground());
				} else {
					label.setBackground(list.getBackground());
					label.setForeground(list.getForeground());
				}
				
				label.setEnabled(list.isEnabled());
				label.setFont(list.getFont());
				label.setOpaque(true);
				return label;
			}
		});
		// Selected before the selection listener is attached, so this does not trigger a rebuild.
		subs.setSelectedIndex(0);
		JScrollPane sp = new JScrollPane(subs, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setPreferredSize(new Dimension(170, 100));
		west.add(sp, BorderLayout.CENTER);
		
		JPanel southWest = new JPanel(new BorderLayout());
		// Spinner values run from 1 to steps+1 and start at the end; value v becomes the worker's
		// maxStep v-1. With 3 step lines the range is 1..4, and 4 gives maxStep 3, which shows
		// everything after the third step too, while 1 shows only what comes before the first
		// step.
		SpinnerNumberModel stepModel = new SpinnerNumberModel(part.steps.size() + 1, 1, part.steps.size() + 1, 1);
		JSpinner step = new JSpinner(stepModel);
		southWest.add(step, BorderLayout.CENTER);
		JLabel stepCount = new JLabel("/ " + (part.steps.size() + 1));
		southWest.add(stepCount, BorderLayout.EAST);
		west.add(southWest, BorderLayout.SOUTH);
		south.add(west, BorderLayout.WEST);
		
		JPanel config = new JPanel(new GridLayout(0, 1));
		// Holds thousandths: 2000 is formatted as "2.000" and sets settings.zoom to 2.0, and typed
		// text is multiplied back by 1000.
		ValueSlider zoomSlider = new ValueSlider("zoom", 100, 10000, 2000, v -> String.format("%1.3f", v / 1000.0), t -> (int)(Double.parseDouble(t) * 1000.0));
		config.add(zoomSlider);
		ValueSlider rotXSlider = new ValueSlider("rotX", -360, 360, 30, v -> Integer.toString(v), t -> Integer.parseInt(t));
		config.add(rotXSlider);
		ValueSlider rotYSlider = new ValueSlider("rotY", -360, 360, 45, v -> Integer.toString(v), t -> Integer.parseInt(t));
		config.add(rotYSlider);
		ValueSlider rotZSlider = new ValueSlider("rotZ", -360, 360, 0, v -> Integer.toString(v), t -> Integer.parseInt(t));
		config.add(rotZSlider);
		ValueSlider shiftXSlider = new ValueSlider("shX", -1000, 1000, 0, v -> Integer.toString(v), t -> Integer.parseInt(t));
		config.add(shiftXSlider);
		ValueSlider shiftYSlider = new ValueSlider("shY", -1000, 1000, 0, v -> Integer.toString(v), t -> Integer.parseInt(t));
		config.add(shiftYSlider);
		JPanel options = new JPanel(new GridLayout(1, 0));
		ButtonGroup formGroup = new ButtonGroup();
		JRadioButton showOnlyTris = new JRadioButton("triangles");
		formGroup.add(showOnlyTris);
		options.add(showOnlyTris);
		JRadioButton showOnlyLines = new JRadioButton("lines");
		formGroup.add(showOnlyLines);
		options.add(showOnlyLines);
		JRadioButton showAll = new JRadioButton("all");
		formGroup.add(showAll);
		showAll.setSelected(true);
		options.add(showAll);
		JCheckBox highlightStep = new JCheckBox("highlight");
		options.add(highlightStep);
		JCheckBox specialStuds = new JCheckBox("studs");
		options.add(specialStuds);
		config.add(options);
		south.add(config, BorderLayout.CENTER);
		
		JPanel east = new JPanel(new BorderLayout());
		JButton export = new JButton("Export");
		east.add(export, BorderLayout.NORTH);
		JButton reset = new JButton("Reset");
		east.add(reset, BorderLayout.CENTER);
		JButton load = new JButton("Load");
		east.add(load, BorderLayout.SOUTH);
		south.add(east, BorderLayout.EAST);
		
		pane.add(south, BorderLayout.SOUTH);
		
		// The worker writes into this viewer's lists; the first build uses the spinner's start
		// value, so the whole top-level part is shown with studs and highlight off.
		ViewWorker worker = new ViewWorker(ctx, logger, tris, lines, auxLines);
		worker.rebuildObjects(part, (int)step.getValue() - 1, false, false);
		// Same colour as the 0xFFD3ECFC the renderer fills with in update(), so the panel outside
		// the image matches it.
		final Color background = new Color(0xD3ECFC);
		renderPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(background);
				g.fillRect(0, 0, getWidth(), getHeight());
				if (lastImg != null) g.drawImage(lastImg, 0, 0, null);
			}
		};
		settings = new RenderSettings();
		settings.zoom = zoomSlider.getValue() / 1000.0;
		settings.rotX = rotXSlider.getValue();
		settings.rotY = rotYSlider.getValue();
		settings.rotZ = rotZSlider.getValue();
		settings.shiftX = shiftXSlider.getValue();
		// shY is stored negated here and in its listener; both places must keep the same sign.
		settings.shiftY = -shiftYSlider.getValue();
		renderPanel.setPreferredSize(new Dimension(500, 300));
		pane.add(renderPanel, BorderLayout.CENTER);
		
		// Shared by the studs and highlight check boxes, which change how geometry is built, not
		// just how it is drawn.
		ActionListener rebuild = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				worker.rebuildObjects(subs.getSelectedValue(), (int)step.getValue() - 1, specialStuds.isSelected(), highlightStep.isSelected());
				update();
			}
		};
		
		// A null selection is ignored. A new selection moves the spinner's maximum and value to
		// the new part's last step before rebuilding.
		subs.getSelectionModel().addListSelectionListener(event -> {
			LDrawPart show = subs.getSelectedValue();
			if (show == null) return;
			int maxStep = show.steps.size() + 1;
			stepCount.setText("/ " + maxStep);
			stepModel.setMaximum(maxStep);
			step.setValue(maxStep);
			worker.rebuildObjects(show, maxStep - 1, specialStuds.isSelected(), highlightStep.isSelected());
			update();
		});
		
		// Camera sliders only change settings and re-render; the geometry lists are kept.
		zoomSlider.addChangeListener(event -> {
			settings.zoom = zoomSlider.getValue() / 1000.0;
			update();
		});
		rotXSlider.addChangeListener(event -> {
			settings.rotX = rotXSlider.getValue();
			update();
		});
		rotYSlider.addChangeListener(event -> {
			settings.rotY = rotYSlider.getValue();
			update();
		});
		rotZSlider.addChangeListener(event -> {
			settings.rotZ = rotZSlider.getValue();
			update();
		});
		shiftXSlider.addChangeListener(event -> {
			settings.shiftX = shiftXSlider.getValue();
			update();
		});
		shiftYSlider.addChangeListener(event -> {
			settings.shiftY = -shiftYSlider.getValue();
			update();
		});
		step.addChangeListener(event -> {
			worker.rebuildObjects(subs.getSelectedValue(), (int)step.getValue() - 1, specialStuds.isSelected(), highlightStep.isSelected());
			update();
		});
		
		ActionListener formListener = new ActionListener() {
			// Triangles are hidden only when "lines" is chosen and lines only when "triangles" is
			// chosen; "all" leaves both true.
			public void actionPerformed(ActionEvent e) { showTris = !showOnlyLines.isSelected(); showLines = !showOnlyTris.isSelected(); update(); }
		};
		showOnlyTris.addActionListener(formListener);
		showOnlyLines.addActionListener(formListener);
		showAll.addActionListener(formListener);
		specialStuds.addActionListener(rebuild);
		highlightStep.addActionListener(rebuild);
		
		export.addActionListener(event -> {
			// Crop writes only the used area via getCroppedImage; otherwise the full panel-sized
			// image is saved as PNG, whatever extension the chosen file has.
			if (lastImg == null) {
				System.out.println("no image to export");
				return;
			}
			
			BufferedImage save;
			if (JOptionPane.showConfirmDialog(null, "Crop?", "Crop image to used area?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				save = lastImg.getCroppedImage();
			else
				save = lastImg;
			
			JFileChooser fc = new JFileChooser();
			if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
				return;
			
			File f = fc.getSelectedFile();
				try {
					ImageIO.write(save, "png", f);
				} catch (IOException ex) {
					System.out.println("save file failed: " + ex.getMessage());
				}
		});
		// Restores the start values of the sliders; doClick fires formListener so both forms are
		// shown again.
		reset.addActionListener(event -> {
			zoomSlider.setValue(2000);
			rotXSlider.setValue(30);
			rotYSlider.setValue(45);
			rotZSlider.setValue(0);
			shiftXSlider.setValue(0);
			shiftYSlider.setValue(0);
			showAll.doClick();
		});
		// update() reads the panel size, so a resize renders a new image to fit.
		renderPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				update();
			}
		});
		load.addActionListener(event -> {
			JFileChooser fc = new JFileChooser();
			if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
				return;
			
			File f = fc.getSelectedFile();
			// The reader is closed by try-with-resources. updateUI makes the list re-read its live
			// model after part is replaced.
			try (BufferedReader fileBr = new BufferedReader(new FileReader(f))) {
				LDrawPart newPart = LDrawFiles.parseDef(f.getName(), fileBr, LDrawPartOrigin.SELF, logger);
				part = newPart;
				subs.updateUI();
				
				int maxStep = part.steps.size() + 1;
				stepCount.setText("/ " + maxStep);
				stepModel.setMaximum(maxStep);
				step.setValue(maxStep);
				worker.rebuildObjects(part, maxStep - 1, specialStuds.isSelected(), highlightStep.isSelected());
				update();
			} catch (IOException ex) {
				System.out.println("load file failed: " + ex.getMessage());
			}
		});
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
		// Rendered after pack, since update() takes the panel's width and height from its layout.
		update();
	}
	
	
	/**
	 * Copies the panel size into settings, renders the lists enabled by showTris and showLines
	 * over an opaque background, keeps the image for painting and export, then repaints.
	 */
	private void update() {
		settings.maxWidth = renderPanel.getWidth();
		settings.maxHeight = renderPanel.getHeight();
		lastImg = ImageRenderer.paint(showTris ? tris : List.of(), showLines ? lines : List.of(), showLines ? auxLines : List.of(), settings, 0xFFD3ECFC).img;
		renderPanel.repaint();
	}
	
	
	/**
	 * Walks a part through LDIWorker, which calls the handle methods, and turns its geometry into
	 * renderer primitives. It tracks nesting depth and top-level step count, drops anything after
	 * maxStep, and can recolour stud cylinders.
	 */
	private static class ViewWorker extends LDIWorker {
		private LDIContext ctx;
		private LDILogger logger;
		private List<Triangle> tris;
		private List<Line> lines;
		private List<AuxLine> auxLines;
		/**
		 * Last step index to include; curStep counts step lines seen in the top-level part.
		 */
		private int maxStep;
		private boolean highlightStep;
		private boolean specialStuds;
		/**
		 * Depth of nested work calls; 1 while the top-level part is processed.
		 */
		private int level;
		private int curStep;
		/**
		 * True while inside a part whose name starts with "stud"; saved and restored by each work
		 * call.
		 */
		private boolean inStud;
		
		private ViewWorker(LDIContext ictx, LDILogger ilogger, List<Triangle> itris, List<Line> ilines, List<AuxLine> iauxLines) {
			ctx = ictx;
			logger = ilogger;
			tris = itris;
			lines = ilines;
			auxLines = iauxLines;
		}
		
		/**
		 * Clears the lists and resets step and stud state before each walk; level needs no reset
		 * because work keeps it balanced. A null part leaves the lists empty.
		 */
		private void rebuildObjects(LDrawPart part, int imaxStep, boolean ispecialStuds, boolean ihighlightStep) {
			tris.clear();
			lines.clear();
			auxLines.clear();
			
			curStep = 0;
			maxStep = imaxStep;
			specialStuds = ispecialStuds;
			highlightStep = ihighlightStep;
			inStud = false;
			
			if (part != null) work(part);
		}
		
		@Override
		public void work(LDrawPart part, LDrawMatrix m, int colId) {
			level++;
			// Restoring the old flag after super.work means leaving a stud sub-tree does not mark
			// its sibling parts as studs.
			boolean oldStudState = inStud;
			
			if (specialStuds && part != null) {
				String lcn = part.getBestFilename().toLowerCase();
				
				if (lcn.startsWith("stud")) {
					inStud = true;
				} else if (inStud && lcn.startsWith("4-4cyl")) {
					// Inside a stud a "4-4cyl" part gets colour 15 when its colour is 0, 6, 8, 64
					// or 72, and colour 0 otherwise, for example 4 becomes 0.
					switch (colId) {
						case 0: case 6: case 8: case 64: case 72: colId = 15; break;
						default: colId = 0; break;
					}
				}
			}
			
			super.work(part, m, colId);
			inStud = oldStudState;
			level--;
		}
		
		@Override
		public void handleStep(LDrawLineStep step) {
			// Only top-level step lines count, so steps inside sub-parts do not advance curStep.
			if (level != 1) return;
			curStep++;
		}

		@Override
		public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
			// Past the last shown step no part is looked up and null is returned.
			if (curStep > maxStep) return null;
			
			LDrawPart res = ctx.getPart(ref.owner, partName, logger);
			if (res == null && logger != null) logger.log("could not find named part " + partName);
			return res;
		}
		
		@Override
		public void handleLine(LDrawLineLine line, LDrawPoint t1, LDrawPoint t2, int colId, int pcol) {
			if (curStep > maxStep) return;
			
			int size, argb;
			// With highlight on, every edge of the last shown step is drawn at size 2 in
			// 0xFFCF0000 instead of its own colour.
			if (highlightStep && curStep == maxStep) {
				size = 2;
				argb = 0xFFCF0000;
			} else {
				size = 1;
				
				// Colours 16 and 24 take the parent colour when one is given, so colour 24 with
				// pcol 4 uses the edge colour of id 4.
				if (pcol != -1 && (colId == 16 || colId == 24)) {
					colId = pcol;
				}
				
				argb = ctx.getColorById(colId).argbEdge;
			}
			
			lines.add(new Line(t1, t2, argb, size));
		}

		@Override
		public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
			if (curStep > maxStep) return;
			
			int argb = ctx.getARgbColorByIds(colId, pcol);
			
			// Reverses the vertex order while faces are inverted so the winding stays consistent.
			if (getFaceInvertion()) {
				tris.add(new Triangle(t3, t2, t1, argb));
			} else {
				tris.add(new Triangle(t1, t2, t3, argb));
			}
		}

		@Override
		public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
			if (curStep > maxStep) return;
			
			// The quad is split along the t1 to t3 diagonal: (t1,t2,t3) and (t3,t4,t1), both
			// reversed when faces are inverted.
			int argb = ctx.getARgbColorByIds(colId, pcol);
			
			if (getFaceInvertion()) {
				tris.add(new Triangle(t1, t3, t2, argb)); // reversed winding order
				tris.add(new Triangle(t3, t1, t4, argb));
			} else {
				tris.add(new Triangle(t1, t2, t3, argb));
				tris.add(new Triangle(t3, t4, t1, argb));
			}
		}
		
		@Override
		public void handleAuxLine(LDrawLineAuxLine line, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
			if (curStep > maxStep) return;
			
			// Same highlight and colour rules as handleLine; aux lines are shown and hidden
			// together with lines in update().
			int size, argb;
			if (highlightStep && curStep == maxStep) {
				size = 2;
				argb = 0xFFCF0000;
			} else {
				size = 1;
				
				if (pcol != -1 && (colId == 16 || colId == 24)) {
					colId = pcol;
				}
				
				argb = ctx.getColorById(colId).argbEdge;
			}
			
			auxLines.add(new AuxLine(t1, t2, t3, t4, argb, size));
		}
	}
}
