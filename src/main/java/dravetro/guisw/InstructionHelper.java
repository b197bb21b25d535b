/*
 * Swing editor that loads a model file, lists its submodels, steps, parts and colors in a tree,
 * and lets the user set instruction options for each node while a background thread renders a
 * preview. Selecting a node runs updateOptions, which rebuilds the settings inherited up to that
 * node and points curOptions at the option map the panels edit. The maps options, scopedOptions,
 * colorOptions and globalOptions, filled by reloadOptions and reloadColors, are the state every
 * editor writes into. writePart turns them back into meta lines, both for saving and for building
 * an instruction document. updateImage keeps one render thread current and discards superseded
 * results.
 */
package dravetro.guisw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.DefaultCaret;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.base.LDIWorkerColor;
import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.data.LDIDLooseItem;
import dravetro.instr.BuildInstructions;
import dravetro.instr.DrawWorker;
import dravetro.instr.InstructionSettings;
import dravetro.instr.MetaWorker;
import dravetro.instr.PartColorWorker;
import dravetro.instr.PartStepWorker;
import dravetro.instr.SizeWorker;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineColor;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.ldraw.LDrawPoint;
import dravetro.swrender.AuxLine;
import dravetro.swrender.CoordBox;
import dravetro.swrender.ImageRenderer;
import dravetro.swrender.Line;
import dravetro.swrender.RenderSettings;
import dravetro.swrender.Triangle;
import dravetro.util.StringNumberComparator;

import org.htmllayout.HtmlLayout;

/**
 * The class is also the logger handed to every parser and worker it creates, so their messages
 * land in the log text area at the bottom right.
 */
public class InstructionHelper implements LDILogger {
	/**
	 * Key for the main model's per-step option list in options; submodels are stored under their
	 * givenFilename, so every lookup picks MAIN exactly when the part is the loaded top-level
	 * part.
	 */
	private static final String MAIN = "main.ldr"; 

	private LDIContext ctx;
	private LDrawPart part;
	
	/**
	 * Starts with no model text, so the window opens on an empty part until a file is loaded; the
	 * frame is built on the Swing event thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(()-> new InstructionHelper(null));
	}
	
	/**
	 * Same as main but parses partDef as the initial model; a null or empty string behaves like
	 * main.
	 */
	public static void show(String partDef) {
		SwingUtilities.invokeLater(()-> new InstructionHelper(partDef));
	}
	
    @Override
    public void log(String text) {
    	// Appends one line per call; the caret policy set on log makes the text area scroll to the
    	// newest line.
    	log.append(text+"\n");
    }
	
	/**
	 * Doc-wide values read from globalOptions; updateOptions resets and refills it on each global
	 * or step selection, and the preview background comes from here.
	 */
	private InstructionSettings globalSettings = new InstructionSettings();
    /**
     * Settings in force at the selected node before that node's own overrides; the _inh columns of
     * the panels show these values.
     */
    private InstructionSettings inheritedSettings = new InstructionSettings();
    /**
     * Drives the preview; only the sliders, highlight fields and specialStuds box change it, so
     * option maps and the preview stay apart until set or apply is pressed.
     */
    private InstructionSettings currentSettings = new InstructionSettings();
    
	private Container rootPane;
	private ScrollableImage imagePreview;
	/**
	 * Last finished render; export and the center-render button read it, and only the current
	 * render thread assigns it, under mutex.
	 */
	private ImageRenderer lastRender;
	private DefaultMutableTreeNode partStepRoot;
	private DefaultTreeModel partStepModel;
	private JTree partStepTree;
	/**
	 * Together with lastModelWorker this lets updateImage reuse built geometry while the rendered
	 * part stays the same.
	 */
	private LDrawPart lastRenderedPart;
	
	/**
	 * Filename to a list of option maps indexed by step; index 0 holds the options before the
	 * first step line, and the main model's index 0 map is also globalOptions.
	 */
	private final HashMap<String, ArrayList<HashMap<String,Object>>> options = new HashMap<>();
	/**
	 * Options keyed by a part's best filename, for parts without their own step list; writePart
	 * emits each non-empty map as one INSTRSC line.
	 */
	private final HashMap<String, HashMap<String,Object>> scopedOptions = new HashMap<>();
	/**
	 * Color id to a map with "color/face" and "color/edge" ARGB integers; updateColors applies
	 * these over the internal palette.
	 */
	private final HashMap<Integer, HashMap<String,Object>> colorOptions = new HashMap<>();
	private HashMap<String,Object> globalOptions = new HashMap<>();
	/**
	 * The map every overwrite editor writes into; updateOptions swaps it on each selection, so
	 * listeners built once in the constructor always target the selected node.
	 */
	private HashMap<String,Object> curOptions = new HashMap<>();
	/**
	 * Setters keyed by option name plus "_inh", "_ovw" or "_new", registered by the createOption
	 * methods and used by updateOptions and setOverwriteOption.
	 */
	private HashMap<String, OptionListener> optionFields = new HashMap<>();
	
	
	/**
	 * Lets code fill a widget by option name without knowing whether it is a text field or a check
	 * box; each implementation casts the value to the type its widget shows.
	 */
	private interface OptionListener  {
		public void set(Object value);
	}
	
	/**
	 * Payload of each tree node. step encodes the node kind: -1 is the global root (no part) or a
	 * model, -2 the parts header (no part) or a part entry, -3 the colors header (no color) or one
	 * color, and 0 or more a step of part.
	 */
	private static class TreeData {
		public final LDrawPart part;
		public final int step;
		public final LDICColor color;
		
		public TreeData(LDrawPart p, int s, LDICColor c) {
			part = p;
			step = s;
			color = c;
		}
		
		@Override
		public String toString() {
			// Builds the tree label from the same codes; for example part null and step -3 with
			// color id 4 named "Red" shows "4 (Red)", and step 0 shows "step 1".
			if (part == null)
				if (step == -1)
					return "global";
				else
				if (step == -2)
					return "parts";
				else
				if (step == -3)
					if (color == null)
						return "colors";
					else
						return ""+color.id+" ("+color.name+")";
				else
					return "TD-error-1";
			else {
				if (step == -2)
					return part.getBestFilename();
				else
				if (step >= 0)
					return "step "+(1+step);
				else {
					// A part that owns itself is the loaded top-level model, labelled main with
					// its file name or an empty one.
					if (part.owner == part)
						return "main ("+(part.givenFilename != null ? part.givenFilename : "")+")";
					else
						return part.givenFilename;
				}
			}
		}
	}
	
	private JPanel topOpt;
	private JPanel panelGlobal;
	private JPanel panelModel;
	private JPanel panelPart;
	private JPanel panelPli;
	private JPanel panelColor;
	private ValueSlider dpiSlider;
	private ValueSlider maxWidthSlider;
	private ValueSlider maxHeightSlider;
	private ValueSlider zoomSlider;
	private ValueSlider lineWidthSlider;
	private ValueSlider centXSlider;
	private ValueSlider centYSlider;
	private ValueSlider centZSlider;
	private ValueSlider rotXSlider;
	private ValueSlider rotYSlider;
	private ValueSlider rotZSlider;
	private ValueSlider shiftXSlider;
	private ValueSlider shiftYSlider;
	private JCheckBox highlightStep;
	private JTextField highlightRgb;
	private JTextField highlightWidth;
	private JCheckBox specialStuds;

	private JLabel status;
	private Color originalTextFieldBackground;
	private JTextArea log;
	private ValueSlider scaleSlider;

	private JFileChooser fc = new JFileChooser();
	private boolean fileChanged;
	private File lastFile;
	
	private static Font FONT_MONO, FONT_PLAIN;

	
	/**
	 * Builds the whole window, wires every listener, then loads options and draws the first image
	 * once the frame is visible.
	 */
	private InstructionHelper(String partDef) {
		// Without a context the constructor prints setup hints and returns before any frame
		// exists, leaving ctx and part unset.
		LDrawPart wsp = LDIContext.loadDefaultContextFile();
		if (wsp == null) {
			System.out.println("fatal error: no context\n"+
				" -> please create a file LDInspector.ldi with one line for each LDraw part source like\n"+
				"0 !DRAVETRO PART_SOURCE [type=Directory] [origin=ofc] [dest=/path/to/ldraw/]\n"+
				"0 !DRAVETRO PART_SOURCE [type=ZIP] [origin=uno] [dest=/path/to/ldraw/Unofficial/ldrawunf.zip]\n");
			return;
		}
		ctx = LDIContext.load(wsp, null);
		// Parse failures only print a message; part then stays null and is replaced by an empty
		// part below, so later code never sees a null part.
		if (partDef != null && partDef.length() > 0) {
			try {
				BufferedReader br = new BufferedReader(new StringReader(partDef));
				part = LDrawFiles.parseDef("intern.mpd", br, LDrawPartOrigin.SELF, this);
				br.close();
			} catch (IOException e) {
				System.out.println("internal model failed");
			}
		}
		if (part == null)
			part = new LDrawPart();
		final JFrame frame = new JFrame("InstructionHelper");
		// Closing is handled entirely by windowClosing, which asks for confirmation only while
		// fileChanged is set and otherwise ends the process.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e) {
            	if(fileChanged)
            	{
            		int confirmed = JOptionPane.showConfirmDialog(frame,
            				"Unsaved data - really quit?", "Quit?",
            				JOptionPane.OK_CANCEL_OPTION,
            				JOptionPane.WARNING_MESSAGE);

            		if (confirmed != JOptionPane.OK_OPTION) {
            			return;
            		}
            	}

            	System.exit(0);
            }
        });

		rootPane = frame.getContentPane();
		rootPane.setLayout(new BorderLayout());

		JSplitPane center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		center.setOneTouchExpandable(true);
		center.setBorder(null);
		JPanel partStepTreePanel = new JPanel(new BorderLayout());

		JPanel partStepTreePanelButtons = new JPanel(new BorderLayout());
		// "upd." rebuilds the tree from the current part and option maps; the level buttons pass
		// depths one above their label because showTreeLevel counts the root as a level.
		partStepTreePanelButtons.add(createMiniButton("upd.",(e) ->  resetTree()),BorderLayout.WEST);
		JPanel partStepTreePanelButtonsCenter = new JPanel(new GridLayout(1,4));
		partStepTreePanelButtonsCenter.add(new JLabel("exp."));
		partStepTreePanelButtonsCenter.add(createMiniButton("L1",(e) ->  showTreeLevel(partStepRoot, 2)));
		partStepTreePanelButtonsCenter.add(createMiniButton("L2",(e) ->  showTreeLevel(partStepRoot, 3)));
		partStepTreePanelButtonsCenter.add(createMiniButton("L3",(e) ->  showTreeLevel(partStepRoot, 4)));
		partStepTreePanelButtons.add(partStepTreePanelButtonsCenter, BorderLayout.CENTER);
		partStepTreePanel.add(partStepTreePanelButtons, BorderLayout.NORTH);
		
		// The root carries part null and step -1, so selecting it shows the global panel in
		// updateOptions.
		partStepRoot = new DefaultMutableTreeNode("Global");
		partStepRoot.setUserObject(new TreeData(null, -1, null));
		partStepModel = new DefaultTreeModel(partStepRoot);
		partStepTree = new JTree(partStepModel);
		partStepTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // At this point reloadOptions has not run, so the inventory is built with empty option
        // maps; the first full option load happens after the frame is shown.
        resetTree();

		JScrollPane sp = new JScrollPane(partStepTree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setPreferredSize(new Dimension(170,120));
		partStepTreePanel.add(sp, BorderLayout.CENTER);
		center.setLeftComponent(partStepTreePanel);

		JSplitPane centerEast = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		centerEast.setOneTouchExpandable(true);
		centerEast.setBorder(null);

		JPanel setOpt = new JPanel();
		setOpt.setLayout(new BoxLayout(setOpt,BoxLayout.Y_AXIS));

		topOpt = new JPanel();
		topOpt.setLayout(new BoxLayout(topOpt,BoxLayout.X_AXIS));
		// "< set" copies view values into the selected node's options, "apply >" does the reverse;
		// with autoApply on, every selection change also applies.
		JButton setViewAsOption = new JButton("< set");
		topOpt.add(setViewAsOption);
		JCheckBox autoApplyOptions = new JCheckBox("autoApply");
		autoApplyOptions.setSelected(true);
		topOpt.add(autoApplyOptions);
		JButton applyOptionToView = new JButton("apply >");
		topOpt.add(applyOptionToView);

		
		setOpt.add(topOpt);

		// HtmlLayout places components by name; each buildLayoutString call names the cells
		// prefix_txt, _inh, _ovw, _new or _c1 to _c4, and the createOption calls below add widgets
		// under the same names.
		panelGlobal = new JPanel(new HtmlLayout("<table rows=10 cols=4>"+
				buildLayoutStringHead("headdoc",true)+
				buildLayoutStringGlobal("dp")+
				buildLayoutStringGlobal("pw")+
				buildLayoutStringGlobal("ph")+
				buildLayoutStringGlobal("pm")+
				buildLayoutStringGlobal("st")+
				buildLayoutStringGlobal("di")+
				buildLayoutStringGlobal("bm")+
				buildLayoutStringGlobal("bp")+
				buildLayoutStringGlobal("bs")));
		createOptionHeading(panelGlobal, "-- doc", "headdoc", true);
		createOptionGlobalInt(panelGlobal, "dpi", "dp", "doc/dpi");
		createOptionGlobalInt(panelGlobal, "width", "pw", "doc/width");
		createOptionGlobalInt(panelGlobal, "height", "ph", "doc/height");
		createOptionGlobalInt(panelGlobal, "margin", "pm", "doc/margin");
		createOptionGlobalBoolean(panelGlobal, "specialStuds", "st", "doc/specialStuds");
		createOptionGlobalBoolean(panelGlobal, "debugInfo", "di", "doc/debugInfo");
		createOptionGlobalSolidColorHex(panelGlobal, "bgModel", "bm", "doc/bgModel");
		createOptionGlobalSolidColorHex(panelGlobal, "bgPli", "bp", "doc/bgPli");
		createOptionGlobalSolidColorHex(panelGlobal, "bgSub", "bs", "doc/bgSub");
		setOpt.add(panelGlobal);

		panelModel = new JPanel(new HtmlLayout("<table rows=38 cols=4>"+
				buildLayoutStringHead("headmod", false)+
				buildLayoutStringOverwrite("msi")+
				buildLayoutStringOverwrite("mss")+
				buildLayoutStringOverwrite("msr")+
				buildLayoutStringOverwrite("msp")+
				buildLayoutStringOverwrite("mst")+
				buildLayoutStringOverwrite("mmx")+
				buildLayoutStringOverwrite("mmy")+
				buildLayoutStringOverwrite("mnp")+
				buildLayoutStringOverwrite("mnc")+
				buildLayoutStringOverwrite("mnr")+
				buildLayoutStringOverwrite("muc")+
				buildLayoutStringOverwrite("mur")+
				buildLayoutStringOverwrite("mpb")+
				buildLayoutStringOverwrite("mmw")+
				buildLayoutStringOverwrite("mmh")+
				buildLayoutStringOverwrite("mlw")+
				buildLayoutStringOverwrite("mzm")+
				buildLayoutStringOverwrite("mcx")+
				buildLayoutStringOverwrite("mcy")+
				buildLayoutStringOverwrite("mcz")+
				buildLayoutStringOverwrite("mrx")+
				buildLayoutStringOverwrite("mry")+
				buildLayoutStringOverwrite("mrz")+
				buildLayoutStringOverwrite("msx")+
				buildLayoutStringOverwrite("msy")+
				buildLayoutStringOverwrite("mhe")+
				buildLayoutStringOverwrite("mhc")+
				buildLayoutStringOverwrite("mhw")+
				buildLayoutStringHead("headpli", false)+
				buildLayoutStringOverwrite("pmw")+
				buildLayoutStringOverwrite("pmh")+
				buildLayoutStringOverwrite("plw")+
				buildLayoutStringOverwrite("pzm")+
				buildLayoutStringHead("headinl", false)+
				buildLayoutStringOverwrite("ibm")+
				buildLayoutStringOverwrite("izm")));
		// Non-global headings get three column labels for inherited value, override switch and new
		// value, matching buildLayoutStringOverwrite.
		createOptionHeading(panelModel, "-- model", "headmod", false);
		createOptionOverwriteBoolean(panelModel, "step/skip", "mss", "step/skip");
		createOptionOverwriteBoolean(panelModel, "step/noResult", "msr", "step/noResult");
		createOptionOverwriteBoolean(panelModel, "step/noPli", "msp", "step/noPli");
		createOptionOverwriteBoolean(panelModel, "step/split", "mst", "step/split");
		createOptionOverwriteInt(panelModel, "step/modelX", "mmx", "step/modelX");
		createOptionOverwriteInt(panelModel, "step/modelY", "mmy", "step/modelY");
		createOptionOverwriteBoolean(panelModel, "step/newPage", "mnp", "step/newPage");
		createOptionOverwriteBoolean(panelModel, "step/newCol.", "mnc", "step/newColumn");
		createOptionOverwriteBoolean(panelModel, "step/newRow", "mnr", "step/newRow");
		createOptionOverwriteInt(panelModel, "step/maxCols.", "muc", "step/maxColumns");
		createOptionOverwriteInt(panelModel, "step/maxRows", "mur", "step/maxRows");
		createOptionOverwriteInt(panelModel, "step/pliBMW.", "mpb", "step/pliBoxMaxWidth");
		createOptionOverwriteInt(panelModel, "maxWidth", "mmw", "maxWidth");
		createOptionOverwriteInt(panelModel, "maxHeight", "mmh", "maxHeight");
		createOptionOverwriteDouble(panelModel, "lineWidth", "mlw", "lineWidth");
		createOptionOverwriteDouble(panelModel, "zoom", "mzm", "zoom");
		createOptionOverwriteDouble(panelModel, "centerX", "mcx", "centerX");
		createOptionOverwriteDouble(panelModel, "centerY", "mcy", "centerY");
		createOptionOverwriteDouble(panelModel, "centerZ", "mcz", "centerZ");
		createOptionOverwriteDouble(panelModel, "rotX", "mrx", "rotX");
		createOptionOverwriteDouble(panelModel, "rotY", "mry", "rotY");
		createOptionOverwriteDouble(panelModel, "rotZ", "mrz", "rotZ");
		createOptionOverwriteDouble(panelModel, "shiftX", "msx", "shiftX");
		createOptionOverwriteDouble(panelModel, "shiftY", "msy", "shiftY");
		createOptionOverwriteBoolean(panelModel, "highlight", "mhe", "highlight");
		// highlightRgb is marked solid, so its alpha byte is masked off and it is shown with six
		// hex digits.
		createOptionOverwriteColorHex(panelModel, "hlRgb", "mhc", "highlightRgb",true);
		createOptionOverwriteDouble(panelModel, "hlWidth", "mhw", "highlightWidth");
		createOptionHeading(panelModel, "-- pli", "headpli", false);
		createOptionOverwriteInt(panelModel, "maxWidth", "pmw", "pli/maxWidth");
		createOptionOverwriteInt(panelModel, "maxHeight", "pmh", "pli/maxHeight");
		createOptionOverwriteDouble(panelModel, "lineWidth", "plw", "pli/lineWidth");
		createOptionOverwriteDouble(panelModel, "zoom", "pzm", "pli/zoom");
		createOptionHeading(panelModel, "-- inl", "headinl", false);
		createOptionOverwriteInt(panelModel, "inl/boxMW.", "ibm", "inl/boxMaxWidth");
		createOptionOverwriteDouble(panelModel, "inl/zoom", "izm", "inl/zoom");
		setOpt.add(panelModel);

		panelPart = new JPanel(new HtmlLayout("<table rows=3 cols=4>"+
				buildLayoutStringHead("headpart", false)+
				buildLayoutStringOverwrite("pap")+
				buildLayoutStringOverwrite("pin")));
		createOptionHeading(panelPart, "-- part", "headpart", false);
		createOptionOverwriteBoolean(panelPart, "aspart", "pap", "aspart");
		createOptionOverwriteBoolean(panelPart, "inline", "pin", "inline");
		setOpt.add(panelPart);

		panelPli = new JPanel(new HtmlLayout("<table rows=10 cols=4>"+
				buildLayoutStringHead("headpli", false)+
				buildLayoutStringOverwrite("prl")+
				buildLayoutStringOverwrite("pcx")+
				buildLayoutStringOverwrite("pcy")+
				buildLayoutStringOverwrite("pcz")+
				buildLayoutStringOverwrite("prx")+
				buildLayoutStringOverwrite("pry")+
				buildLayoutStringOverwrite("prz")+
				buildLayoutStringOverwrite("psx")+
				buildLayoutStringOverwrite("psy")));
		createOptionHeading(panelPli, "-- pli", "headpli", false);
		
		// The replacement part name is checked against the context as it is typed; unknown names
		// turn the field red but are still stored.
		createOptionOverwritePartName(panelPli, "replace", "prl", "tg/replace");
		
		createOptionOverwriteDouble(panelPli, "centerX", "pcx", 
				"pli/centerX");
		createOptionOverwriteDouble(panelPli, "centerY", "pcy", 
				"pli/centerY");
		createOptionOverwriteDouble(panelPli, "centerZ", "pcz", 
				"pli/centerZ");
		createOptionOverwriteDouble(panelPli, "rotX", "prx", 
				"pli/rotX");
		createOptionOverwriteDouble(panelPli, "rotY", "pry", 
				"pli/rotY");
		createOptionOverwriteDouble(panelPli, "rotZ", "prz", 
				"pli/rotZ");
		createOptionOverwriteDouble(panelPli, "shiftX", "psx", 
				"pli/shiftX");
		createOptionOverwriteDouble(panelPli, "shiftY", "psy",
				"pli/shiftY");
		setOpt.add(panelPli);

		panelColor = new JPanel(new HtmlLayout("<table rows=3 cols=4>"+
				buildLayoutStringHead("headcol", false)+
				buildLayoutStringOverwrite("cfc")+
				buildLayoutStringOverwrite("ced")));
		createOptionHeading(panelColor, "-- color", "headcol", false);
		// Color overrides are not solid, so face and edge keep all eight hex digits including
		// alpha.
		createOptionOverwriteColorHex(panelColor, "face", "cfc", 
				"color/face", false);
		createOptionOverwriteColorHex(panelColor, "edge", "ced", 
				"color/edge",false);
		panelColor.add(new JLabel("Color"));
		setOpt.add(panelColor);
		
		// The filler takes all spare height so the option panels stay packed at the top of the
		// scroll area.
		setOpt.add(new Box.Filler(new Dimension(0,0), new Dimension(0,0), new Dimension(0,Integer.MAX_VALUE)));
		
		
		sp = new JScrollPane(setOpt, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setPreferredSize(new Dimension(280,120));
		centerEast.setLeftComponent(sp);

		imagePreview = new ScrollableImage(Color.WHITE,new Color(190,190,190),new Color(0,127,0));
		imagePreview.getScrollContainer().setPreferredSize(new Dimension(700,500));
		centerEast.setRightComponent(imagePreview.getScrollContainer());

		center.setRightComponent(centerEast);
		rootPane.add(center, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		JPanel west = new JPanel(new BorderLayout());
		south.add(west, BorderLayout.WEST);
		JPanel config = new JPanel(new GridLayout(0,1));
		// Sliders hold integers; fractional settings are kept in thousandths, so a zoom of 1.25
		// sits at 1250 and is shown as "1.250", and text typed into the slider is parsed back by
		// the second lambda.
		dpiSlider = new ValueSlider("dpi", 50, 600, currentSettings.dpi, (v)->Integer.toString(v), (t)->Integer.parseInt(t));
		config.add(dpiSlider);
		maxWidthSlider = new ValueSlider("maxWidth", 500, 60000, currentSettings.model.maxWidth, (v)->Integer.toString(v), (t)->Integer.parseInt(t));
		config.add(maxWidthSlider);
		maxHeightSlider = new ValueSlider("maxHeight", 500, 60000, currentSettings.model.maxHeight, (v)->Integer.toString(v), (t)->Integer.parseInt(t));
		config.add(maxHeightSlider);
		lineWidthSlider = new ValueSlider("lineWidth", 100, 10000, (int)(currentSettings.model.lineWidth*1000), (v)->String.format("%1.3f",v/1000.0), (t)->(int)(Double.parseDouble(t)*1000));
		config.add(lineWidthSlider);
		zoomSlider = new ValueSlider("zoom", 100, 10000, (int)(currentSettings.model.zoom*1000), (v)->String.format("%1.3f",v/1000.0), (t)->(int)(Double.parseDouble(t)*1000));
		config.add(zoomSlider);
		// Center sliders cover -1000.000 to 1000.000 in the same thousandths encoding and start at
		// 0 regardless of currentSettings.
		centXSlider = new ValueSlider("centerX", -1000000, 1000000, 0, (v)->String.format("%1.3f",v/1000.0), (t)->(int)(Double.parseDouble(t)*1000));
		config.add(centXSlider);
		centYSlider = new ValueSlider("centerY", -1000000, 1000000, 0, (v)->String.format("%1.3f",v/1000.0), (t)->(int)(Double.parseDouble(t)*1000));
		config.add(centYSlider);
		centZSlider = new ValueSlider("centerZ", -1000000, 1000000, 0, (v)->String.format("%1.3f",v/1000.0), (t)->(int)(Double.parseDouble(t)*1000));
		config.add(centZSlider);
		// Rotation sliders hold whole degrees; a fractional inherited rotation is truncated when
		// pushed into them.
		rotXSlider = new ValueSlider("rotX", -360, 360, (int)currentSettings.model.rotX, (v)->Integer.toString(v), (t)->Integer.parseInt(t));
		config.add(rotXSlider);
		rotYSlider = new ValueSlider("rotY", -360, 360, (int)currentSettings.model.rotY, (v)->Integer.toString(v), (t)->Integer.parseInt(t));
		config.add(rotYSlider);
		rotZSlider = new ValueSlider("rotZ", -360, 360, (int)currentSettings.model.rotZ, (v)->Integer.toString(v), (t)->Integer.parseInt(t));
		config.add(rotZSlider);
		shiftXSlider = new ValueSlider("shiftX", -30000, 30000, 0, (v)->Integer.toString(v), (t)->Integer.parseInt(t));
		config.add(shiftXSlider);
		shiftYSlider = new ValueSlider("shiftY", -30000, 30000, 0, (v)->Integer.toString(v), (t)->Integer.parseInt(t));
		config.add(shiftYSlider);
		
		JPanel curOpt = new JPanel(new GridLayout(1,0));
		highlightStep = new JCheckBox("highlight (on/color/size)");
		highlightStep.setSelected(true);
		curOpt.add(highlightStep);
		highlightRgb = new JTextField(8);
		// Shown as six uppercase hex digits; the listener below parses it back base 16.
		highlightRgb.setText(String.format("%06X", currentSettings.model.highlightRgb));			
		curOpt.add(highlightRgb);
		highlightWidth = new JTextField(3);
		highlightWidth.setText(String.format("%1.3f",currentSettings.model.highlightWidth));			
		curOpt.add(highlightWidth);
		// Kept so every validating field can go back from red to its normal look once its text
		// parses again.
		originalTextFieldBackground = highlightRgb.getBackground();
	
		specialStuds = new JCheckBox("special studs");
		curOpt.add(specialStuds);
		config.add(curOpt);
		
		south.add(config, BorderLayout.CENTER);
		
		JPanel east = new JPanel(new BorderLayout());
		JPanel eastNorth = new JPanel(new GridLayout(0,1));
		JPanel eastTmp = new JPanel(new GridLayout(0,2));
		JButton load = new JButton("load file");
		eastTmp.add(load);
		JButton fileSave = new JButton("save file");
		eastTmp.add(fileSave);
		eastNorth.add(eastTmp);
		eastTmp = new JPanel(new GridLayout(0,2));
		JButton export = new JButton("export image (png)");
		eastTmp.add(export);
		JButton build = new JButton("build instructions (odg)");
		eastTmp.add(build);
		eastNorth.add(eastTmp);
		
		eastTmp = new JPanel(new GridLayout(0,2));
		JButton autoModelCenter = new JButton("center model (centerXYZ)");
		eastTmp.add(autoModelCenter);
		JButton autoRenderCenter = new JButton("center render (shiftXY)");
		eastTmp.add(autoRenderCenter);
		eastNorth.add(eastTmp);
		JButton reset = new JButton("reset all");
		eastNorth.add(reset);
		
		// Scale is in tenths, 1 to 20, giving 0.1 to 2.0; it only affects how the preview is
		// shown, not the rendered image.
		scaleSlider = new ValueSlider("scale", 1, 20, 10, (v)->String.format("%1.1f",v/10.0), (t)->(int)(Double.parseDouble(t)*10));
		eastNorth.add(scaleSlider);
		
		east.add(eastNorth, BorderLayout.NORTH);
		
		status = new JLabel();
		eastNorth.add(status);
		
		// Log lines from parsing, workers and failed file operations collect here.
		log = new JTextArea();
		((DefaultCaret)log.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		JScrollPane logScroll = new JScrollPane(log, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		logScroll.setPreferredSize(logScroll.getMinimumSize());
		east.add(logScroll, BorderLayout.CENTER);

		south.add(east, BorderLayout.EAST);
		
		rootPane.add(south, BorderLayout.SOUTH);
		
		// Each slider listener writes one currentSettings field and calls updateImage(false), so
		// the cached geometry is reused and only merging and painting are redone.
		setViewAsOption.addActionListener((e)-> sampleFromViewOptions());
		applyOptionToView.addActionListener((e)-> applyToViewOptions());
		
		dpiSlider.addChangeListener((e)->{
			currentSettings.dpi = dpiSlider.getValue();
			updateImage(false);
		});
		maxWidthSlider.addChangeListener((e)->{
			currentSettings.model.maxWidth = maxWidthSlider.getValue();
			updateImage(false);
		});
		maxHeightSlider.addChangeListener((e)->{
			currentSettings.model.maxHeight = maxHeightSlider.getValue();
			updateImage(false);
		});
		lineWidthSlider.addChangeListener((e)->{
			currentSettings.model.lineWidth = lineWidthSlider.getValue()/1000.0;
			updateImage(false);
		});
		zoomSlider.addChangeListener((e)->{
			currentSettings.model.zoom = zoomSlider.getValue()/1000.0;
			updateImage(false);
		});
		centXSlider.addChangeListener((e)->{
			currentSettings.model.centerX = centXSlider.getValue()/1000.0;
			updateImage(false);
		});
		centYSlider.addChangeListener((e)->{
			currentSettings.model.centerY = centYSlider.getValue()/1000.0;
			updateImage(false);
		});
		centZSlider.addChangeListener((e)->{
			currentSettings.model.centerZ = centZSlider.getValue()/1000.0;
			updateImage(false);
		});
		rotXSlider.addChangeListener((e)->{
			currentSettings.model.rotX = rotXSlider.getValue();
			updateImage(false);
		});
		rotYSlider.addChangeListener((e)->{
			currentSettings.model.rotY = rotYSlider.getValue();
			updateImage(false);
		});
		rotZSlider.addChangeListener((e)->{
			currentSettings.model.rotZ = rotZSlider.getValue();
			updateImage(false);
		});
		shiftXSlider.addChangeListener((e)->{
			currentSettings.model.shiftX = shiftXSlider.getValue();
			updateImage(false);
		});
		shiftYSlider.addChangeListener((e)->{
			currentSettings.model.shiftY = shiftYSlider.getValue();
			updateImage(false);
		});
		
		// specialStuds is passed into rebuildObjects, so toggling it forces a geometry rebuild.
		specialStuds.addItemListener((e)->{
			currentSettings.specialStuds = specialStuds.isSelected();
			updateImage(true);
		});
		
		highlightStep.addItemListener((e)->{
			currentSettings.model.highlight = highlightStep.isSelected();
			updateImage(false);
		});
		// Every edit reparses the whole text; a valid value is masked to 24 bits, for example
		// "FF00FF00" becomes 0x00FF00, and invalid text turns red and keeps the last valid color.
		highlightRgb.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				check();
			}
			public void removeUpdate(DocumentEvent e) {
				check();
			}
			public void changedUpdate(DocumentEvent e) {
				check();
			}
			private void check() {
				try {
					currentSettings.model.highlightRgb = Integer.parseInt(highlightRgb.getText(), 16) & 0xffffff;
					highlightRgb.setBackground(originalTextFieldBackground);
					updateImage(false);
				} catch (NumberFormatException e) {
					highlightRgb.setBackground(Color.RED);
				}				
			}
		});
		highlightWidth.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				check();
			}
			public void removeUpdate(DocumentEvent e) {
				check();
			}
			public void changedUpdate(DocumentEvent e) {
				check();
			}
			// Widths below 0.01 go through the same catch path as unparsable text, so the field
			// turns red and the old width stays.
			private void check() {
				try {
					double res = Double.parseDouble(highlightWidth.getText());
					if (res < 0.01)
						throw new NumberFormatException("to small");
					currentSettings.model.highlightWidth = res;
					highlightWidth.setBackground(originalTextFieldBackground);
					updateImage(false);
				} catch (NumberFormatException e) {
					highlightWidth.setBackground(Color.RED);
				}				
			}
		});
		
		// fileChanged is cleared only after writeFile returns, so a failed save keeps the quit
		// warning active.
		fileSave.addActionListener((e) -> {
			if (part == null) {
				log("no file to save");
				return;
			}
			
			// Preselects the last loaded file; before any load lastFile is null and the chooser
			// keeps its own default.
			fc.setSelectedFile(lastFile);
			fc.resetChoosableFileFilters();
			FileNameExtensionFilter fnef = new FileNameExtensionFilter("LDraw files (*.ldr, *.mpd)","ldr","mpd");
			fc.addChoosableFileFilter(fnef);
			fc.setFileFilter(fnef);
			if(fc.showSaveDialog(null)!=JFileChooser.APPROVE_OPTION)
				return;
			File f = fc.getSelectedFile();
			try {
				writeFile(f);
				fileChanged = false;
			} catch (IOException ex) {
				log("save file failed: "+ex.getMessage());
			}			
		});
		export.addActionListener((e) -> {
			// Needs a finished render; while the first render is still running there is nothing to
			// export.
			if (lastRender == null || lastRender.img == null) {
				log("no image to export");
				return;
			}
			
			BufferedImage imgSave;
			// OK_OPTION has the same value as YES_OPTION, so answering Yes exports the cropped
			// image and No the full one.
			if (JOptionPane.showConfirmDialog(null, "Crop?", "Crop image to used area?", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
				imgSave = lastRender.img.getCroppedImage();
			else
				imgSave = lastRender.img;
			
			fc.setSelectedFile(new File("exp.png"));
			fc.resetChoosableFileFilters();
			FileNameExtensionFilter fnef = new FileNameExtensionFilter("PNG image file (*.png)","png");
			fc.addChoosableFileFilter(fnef);
			fc.setFileFilter(fnef);
			if(fc.showSaveDialog(null)!=JFileChooser.APPROVE_OPTION)
				return;
			File f = fc.getSelectedFile();
			try {
				ImageIO.write(imgSave, "png", f);
			} catch (IOException ex) {
				log("save image failed: "+ex.getMessage());
			}			
		});
		// The build runs on its own thread in buildFile; this handler only picks the output file.
		build.addActionListener((e) -> {
			fc.setSelectedFile(new File("instr.odg"));
			fc.resetChoosableFileFilters();
			FileNameExtensionFilter fnef = new FileNameExtensionFilter("OpenDocument Grapghics (*.odg)","odg");
			fc.addChoosableFileFilter(fnef);
			fc.setFileFilter(fnef);
			if(fc.showSaveDialog(null)!=JFileChooser.APPROVE_OPTION)
				return;
			File f = fc.getSelectedFile();
			buildFile(f);
		});
		// Resolves the node the same way updateImage does: a part node or step node renders its
		// part, anything else renders the main model.
		autoModelCenter.addActionListener((e) -> {
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode)partStepTree.getLastSelectedPathComponent();
			TreeData td = null;
			if (tn != null)
				td = (TreeData)tn.getUserObject();
			LDrawPart render; 
			if (td != null && td.part != null)
				render = td.part;
			else
				render = part;
			// For a step node the box covers steps up to that step; otherwise it passes
			// steps.size(), the last step bucket.
			int lastStep;
			if (td != null && td.step >= 0)
				lastStep = td.step;
			else
				lastStep = render.steps.size();

			// The box center comes back in model units and is stored in thousandths, so a center x
			// of 12.5 sets the slider to 12500.
			SizeWorker box = new SizeWorker(ctx, this);
			LDrawPoint c = box.getBoxCenter(render, lastStep);
			centXSlider.setValue((int)(c.x*1000));
			centYSlider.setValue((int)(c.y*1000));
			centZSlider.setValue((int)(c.z*1000));
			updateImage(false);
		});
		// Moves the image so the middle of the last render's limit box lands in the middle of the
		// maxWidth by maxHeight area.
		autoRenderCenter.addActionListener((e) -> {
			if (lastRender == null || lastRender.limitBox == null)
				return;
			
			CoordBox box = lastRender.limitBox;
			// The pixel midpoint is converted with pixToMcm and the current shift removed; with rX
			// 1500 and maxWidth 4000, tX is 2000 and shiftX becomes 500.
			int rX = currentSettings.pixToMcm((box.x1+box.x2)/2) - (int)currentSettings.model.shiftX;
			int rY = currentSettings.pixToMcm((box.y1+box.y2)/2) - (int)currentSettings.model.shiftY;
			int tX = currentSettings.model.maxWidth/2;
			int tY = currentSettings.model.maxHeight/2;
			shiftXSlider.setValue(tX - rX);
			shiftYSlider.setValue(tY - rY);
			updateImage(false);
		});
		// Each setValue fires its slider listener, so a reset starts a chain of renders in which
		// each new one interrupts the last.
		reset.addActionListener((e)-> {
			dpiSlider.setValue(InstructionSettings.INIT_DPI);
			maxWidthSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_WIDTH);
			maxHeightSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_HEIGHT);
			lineWidthSlider.setValue((int)(InstructionSettings.INIT_RENDER_MODEL_LINEWIDTH*1000));
			zoomSlider.setValue((int)(InstructionSettings.INIT_RENDER_MODEL_ZOOM*1000));
			centXSlider.setValue(0);
			centYSlider.setValue(0);
			centZSlider.setValue(0);
			rotXSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_ROT_X);
			rotYSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_ROT_Y);
			rotZSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_ROT_Z);
			shiftXSlider.setValue(0);
			shiftYSlider.setValue(0);
		});
		// A failed parse leaves part, options and tree unchanged, but lastFile already points at
		// the failed file.
		load.addActionListener((e)-> {
			fc.resetChoosableFileFilters();
			FileNameExtensionFilter fnef = new FileNameExtensionFilter("LDraw files (*.ldr, *.mpd)","ldr","mpd");
			fc.addChoosableFileFilter(fnef);
			fc.setFileFilter(fnef);
			if(fc.showOpenDialog(null)!=JFileChooser.APPROVE_OPTION)
				return;
			lastFile = fc.getSelectedFile();
			try (BufferedReader fileBr = new BufferedReader(new FileReader(lastFile))) {
				LDrawPart newPart = LDrawFiles.parseDef(lastFile.getName(), fileBr, LDrawPartOrigin.SELF, this);
				// Clearing the selection before swapping part keeps the tree from holding nodes
				// that refer to the old model.
				partStepTree.clearSelection();
				fileChanged = false;
				part = newPart;
				// Order matters: colors and options must be loaded before resetTree, which passes
				// options and scopedOptions into the inventory build, and the tree must exist
				// before updateOptions reads the selection.
				reloadColors();
				reloadOptions();
				resetTree();
				updateOptions();
				updateImage(true);
			} catch (IOException ex) {
				log("load file failed: "+ex.getMessage());
			}			
		});
		scaleSlider.addChangeListener((e)->{
			updateImage(false);
		});
		// Selection changes refill the option panels first so that applyToViewOptions reads the
		// new node's curOptions and inherited values.
		partStepTree.addTreeSelectionListener((e)-> {
			updateOptions();
			if (autoApplyOptions.isSelected())
				applyToViewOptions();
			updateImage(false);
		});

		// Packing and showing happen before options load so that updateOptions can rely on panel
		// visibility set from a realized frame.
		frame.pack();
		frame.setVisible(true);
	
		reloadOptions();
		updateOptions();
		updateImage(true);
	}
	
	/**
	 * Narrow margins keep the four tree buttons in one row above the tree.
	 */
	private JComponent createMiniButton(String text, ActionListener action) {
		JButton button = new JButton(text);
		button.setMargin(new Insets(0, 1, 0, 1));
		button.addActionListener(action);
	    return button;
	}

	/**
	 * Writes view values into the option maps only for the panels currently visible, storing a
	 * value only where it differs from what is inherited, then refreshes the panels.
	 */
	private void sampleFromViewOptions() {
		if (panelGlobal.isVisible()) {
			conditionalSetIntOption(globalOptions, "doc/dpi",dpiSlider.getValue(),globalSettings.dpi);
			conditionalSetBooleanOption(globalOptions, "doc/specialStuds",specialStuds.isSelected(),globalSettings.specialStuds);
		}
		if (panelModel.isVisible()) {
			// Integer and boolean values compare exactly; an equal value removes the key so the
			// node goes back to inheriting.
			conditionalSetIntOption(curOptions, "maxWidth",maxWidthSlider.getValue(),inheritedSettings.model.maxWidth);
			conditionalSetIntOption(curOptions, "maxHeight",maxHeightSlider.getValue(),inheritedSettings.model.maxHeight);
			conditionalSetDoubleOption("lineWidth",lineWidthSlider.getValue()/1000.0,inheritedSettings.model.lineWidth);
			conditionalSetDoubleOption("zoom",zoomSlider.getValue()/1000.0,inheritedSettings.model.zoom);
			conditionalSetDoubleOption("centerX",centXSlider.getValue()/1000.0,inheritedSettings.model.centerX);
			conditionalSetDoubleOption("centerY",centYSlider.getValue()/1000.0,inheritedSettings.model.centerY);
			conditionalSetDoubleOption("centerZ",centZSlider.getValue()/1000.0,inheritedSettings.model.centerZ);
			conditionalSetDoubleOption("rotX",rotXSlider.getValue(),inheritedSettings.model.rotX);
			conditionalSetDoubleOption("rotY",rotYSlider.getValue(),inheritedSettings.model.rotY);
			conditionalSetDoubleOption("rotZ",rotZSlider.getValue(),inheritedSettings.model.rotZ);
			conditionalSetBooleanOption(curOptions, "highlight",highlightStep.isSelected(),inheritedSettings.model.highlight);
			try { 
				// Parsed as long so an eight-digit hex value does not overflow; the cast keeps the
				// low 32 bits.
				int h = (int)(Long.parseLong(highlightRgb.getText(), 16));
				conditionalSetIntOption(curOptions, "highlightRgb", h, inheritedSettings.model.highlightRgb);
			} catch (NumberFormatException e) { }
			try { 
				double w = Double.parseDouble(highlightWidth.getText());
				conditionalSetDoubleOption("highlightWidth", w, inheritedSettings.model.highlightWidth);
			} catch (NumberFormatException e) {	}
			conditionalSetDoubleOption("shiftX",shiftXSlider.getValue(),inheritedSettings.model.shiftX);
			conditionalSetDoubleOption("shiftY",shiftYSlider.getValue(),inheritedSettings.model.shiftY);
		}
		// The pli panel is visible only for model and part nodes, so there the same sliders edit
		// the pli view keys instead of the model keys.
		if (panelPli.isVisible()) {
			conditionalSetDoubleOption("pli/centerX",centXSlider.getValue()/1000.0,inheritedSettings.pli.centerX);
			conditionalSetDoubleOption("pli/centerY",centYSlider.getValue()/1000.0,inheritedSettings.pli.centerY);
			conditionalSetDoubleOption("pli/centerZ",centZSlider.getValue()/1000.0,inheritedSettings.pli.centerZ);
			conditionalSetDoubleOption("pli/rotX",rotXSlider.getValue(),inheritedSettings.pli.rotX);
			conditionalSetDoubleOption("pli/rotY",rotYSlider.getValue(),inheritedSettings.pli.rotY);
			conditionalSetDoubleOption("pli/rotZ",rotZSlider.getValue(),inheritedSettings.pli.rotZ);
			conditionalSetDoubleOption("pli/shiftX",shiftXSlider.getValue(),inheritedSettings.pli.shiftX);
			conditionalSetDoubleOption("pli/shiftY",shiftYSlider.getValue(),inheritedSettings.pli.shiftY);
		}
		// Refreshes the panels so the new overrides show up in their _ovw and _new columns.
		updateOptions();
	}

	/**
	 * Any call marks the file changed, even when the value matches and the key is only removed.
	 */
	private void conditionalSetIntOption(HashMap<String, Object> dest, String optionName, int set, int inh) {
		if (set != inh)
			dest.put(optionName, set);
		else
			dest.remove(optionName);
		fileChanged = true;					
	}
	/**
	 * Always targets curOptions; values within 0.001 count as equal, so slider 1500 against
	 * inherited 1.5 removes "zoom" while 1501 stores 1.501.
	 */
	private void conditionalSetDoubleOption(String optionName, double set, double inh) {
		if (Math.abs(set-inh) >= 0.001)
			curOptions.put(optionName, set);
		else
			curOptions.remove(optionName);
		fileChanged = true;					
	}

	private void conditionalSetBooleanOption(HashMap<String, Object> dest, String optionName, boolean set, boolean inh) {
		if (set!=inh)
			dest.put(optionName, set);
		else
			dest.remove(optionName);
		fileChanged = true;					
	}

	/**
	 * Pushes option values, or inherited ones where no override exists, into the view widgets;
	 * each setValue triggers its own render through the slider listeners.
	 */
	private void applyToViewOptions() {
		Object v;
		// Global values are applied whatever node is selected, falling back to globalSettings.
		dpiSlider.setValue((v=globalOptions.get("doc/dpi")) != null ? (Integer)v : globalSettings.dpi);
		specialStuds.setSelected((v=globalOptions.get("doc/specialStuds")) != null ? (Boolean)v : globalSettings.specialStuds);
		// Only a changed model background updates globalSettings and forces a rebuild; equal
		// values do nothing.
		if ((v=globalOptions.get("doc/bgModel")) != null) {
			int n = (Integer)v;
			if (n != globalSettings.backgroundModel) {
				globalSettings.backgroundModel = n;
				updateImage(true);
			}
		}
		// For the global node the model view widgets go back to the built-in initial values, since
		// no step options apply there.
		if (panelGlobal.isVisible()) {
			maxWidthSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_WIDTH);
			maxHeightSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_HEIGHT);
			lineWidthSlider.setValue((int)(InstructionSettings.INIT_RENDER_MODEL_LINEWIDTH*1000));
			zoomSlider.setValue((int)(InstructionSettings.INIT_RENDER_MODEL_ZOOM*1000));
			centXSlider.setValue(0);
			centYSlider.setValue(0);
			centZSlider.setValue(0);
			rotXSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_ROT_X);
			rotYSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_ROT_Y);
			rotZSlider.setValue(InstructionSettings.INIT_RENDER_MODEL_ROT_Z);
			shiftXSlider.setValue(0);
			shiftYSlider.setValue(0);
		}
		// Doubles are scaled to thousandths for the fractional sliders and truncated for rotation
		// and shift, so a rotX of 45.7 shows as 45.
		if (panelModel.isVisible()) {
			maxWidthSlider.setValue((v=curOptions.get("maxWidth")) != null ? (Integer)v : inheritedSettings.model.maxWidth);
			maxHeightSlider.setValue((v=curOptions.get("maxHeight")) != null ? (Integer)v : inheritedSettings.model.maxHeight);
			lineWidthSlider.setValue((int)(((v=curOptions.get("lineWidth")) != null ? (Double)v : inheritedSettings.model.lineWidth)*1000));
			zoomSlider.setValue((int)(((v=curOptions.get("zoom")) != null ? (Double)v : inheritedSettings.model.zoom)*1000));
			centXSlider.setValue((int)(((v=curOptions.get("centerX")) != null ? (Double)v : inheritedSettings.model.centerX)*1000));
			centYSlider.setValue((int)(((v=curOptions.get("centerY")) != null ? (Double)v : inheritedSettings.model.centerY)*1000));
			centZSlider.setValue((int)(((v=curOptions.get("centerZ")) != null ? (Double)v : inheritedSettings.model.centerZ)*1000));
			rotXSlider.setValue((int)((v=curOptions.get("rotX")) != null ? (Double)v : inheritedSettings.model.rotX));
			rotYSlider.setValue((int)((v=curOptions.get("rotY")) != null ? (Double)v : inheritedSettings.model.rotY));
			rotZSlider.setValue((int)((v=curOptions.get("rotZ")) != null ? (Double)v : inheritedSettings.model.rotZ));
			highlightStep.setSelected((v=curOptions.get("highlight")) != null ? (Boolean)v : inheritedSettings.model.highlight);
			highlightRgb.setText(String.format("%06X", (v=curOptions.get("highlightRgb")) != null ? (Integer)v : inheritedSettings.model.highlightRgb));			
			// The width is shown through getFixedPointLimited, so 1.250 becomes "1.25" and 2.0
			// becomes "2".
			highlightWidth.setText(getFixedPointLimited((int)(((v=curOptions.get("highlightWidth")) != null ? (Double)v : inheritedSettings.model.highlightWidth)*1000.0)));			
			shiftXSlider.setValue((int)((v=curOptions.get("shiftX")) != null ? (Double)v : inheritedSettings.model.shiftX));
			shiftYSlider.setValue((int)((v=curOptions.get("shiftY")) != null ? (Double)v : inheritedSettings.model.shiftY));
		}
		if (panelPart.isVisible()) {
		}
		if (panelPli.isVisible()) {
			centXSlider.setValue((int)(((v=curOptions.get("pli/centerX")) != null ? (Double)v : inheritedSettings.pli.centerX)*1000));
			centYSlider.setValue((int)(((v=curOptions.get("pli/centerY")) != null ? (Double)v : inheritedSettings.pli.centerY)*1000));
			centZSlider.setValue((int)(((v=curOptions.get("pli/centerZ")) != null ? (Double)v : inheritedSettings.pli.centerZ)*1000));
			rotXSlider.setValue((int)((v=curOptions.get("pli/rotX")) != null ? (Double)v : inheritedSettings.pli.rotX));
			rotYSlider.setValue((int)((v=curOptions.get("pli/rotY")) != null ? (Double)v : inheritedSettings.pli.rotY));
			rotZSlider.setValue((int)((v=curOptions.get("pli/rotZ")) != null ? (Double)v : inheritedSettings.pli.rotZ));
			shiftXSlider.setValue((int)((v=curOptions.get("pli/shiftX")) != null ? (Double)v : inheritedSettings.pli.shiftX));
			shiftYSlider.setValue((int)((v=curOptions.get("pli/shiftY")) != null ? (Double)v : inheritedSettings.pli.shiftY));
		}
		if (panelColor.isVisible()) {
		}
	}

	/**
	 * Global headings span the value column across three cells; others center three column titles.
	 */
	private static String buildLayoutStringHead(String cp, boolean global) {
		return global ? 
				"<tr><td component=\""+cp+"_c1\"><td colspan=3 component=\""+cp+"_c2\">" :
				"<tr><td component=\""+cp+"_c1\"><td component=\""+cp+"_c2\" horz=\"center\"><td component=\""+cp+"_c3\" horz=\"center\"><td component=\""+cp+"_c4\" horz=\"center\">"; 
	}
	/**
	 * Global rows have a label and one value cell spanning the three remaining columns.
	 */
	private static String buildLayoutStringGlobal(String cp) {
		return "<tr><td component=\""+cp+"_txt\"><td component=\""+cp+"_new\" colspan=3>";
	}
	/**
	 * Overwrite rows have four cells: label, inherited value, override switch and new value.
	 */
	private static String buildLayoutStringOverwrite(String cp) {
		return "<tr><td component=\""+cp+"_txt\"><td component=\""+cp+"_inh\" horz=\"center\"><td component=\""+cp+"_ovw\" horz=\"center\"><td component=\""+cp+"_new\" horz=\"center\">";
	}
	/**
	 * Component names must match those built by buildLayoutStringHead with the same global flag.
	 */
	private void createOptionHeading(JComponent t, String text, String name, boolean global) {
		t.add(new JLabel(text), name+"_c1");
		if (global)
			t.add(new JLabel("value"), name+"_c2");
		else {
			t.add(new JLabel("inh."), name+"_c2");
			t.add(new JLabel("ovw."), name+"_c3");
			t.add(new JLabel("new"), name+"_c4");
		}
	}

	/**
	 * Every valid edit stores the parsed integer in globalOptions straight away; there is no
	 * override switch for global values.
	 */
	private void createOptionGlobalInt(JComponent t, String text, String compName, String optionName) { 
		JLabel tl = new JLabel(text);
		if (FONT_PLAIN == null)
			FONT_PLAIN = new Font(tl.getFont().getName(),Font.PLAIN,tl.getFont().getSize());
		tl.setFont(FONT_PLAIN);
		t.add(tl, compName+"_txt");
		
		JTextField f = new JTextField(14);
		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			public void changedUpdate(DocumentEvent e) {
				update();
			}
			private void update() {
				try {
					int i = Integer.parseInt(f.getText());
					globalOptions.put(optionName, i);
					f.setBackground(originalTextFieldBackground);
					fileChanged = true;
				} catch (NumberFormatException e) {
					f.setBackground(Color.RED);
				}				
			}
		});
		t.add(f, compName+"_new");
		// The setter goes through setText, which fires the listener above, so filling this field
		// also stores the value into globalOptions.
		optionFields.put(optionName+"_new",(v)->f.setText(((Integer)v).toString()));
	}
	/**
	 * Masks to 24 bits before storing, so any alpha digits typed are dropped.
	 */
	private void createOptionGlobalSolidColorHex(JComponent t, String text, String compName, String optionName) { 
		JLabel tl = new JLabel(text);
		if (FONT_PLAIN == null)
			FONT_PLAIN = new Font(tl.getFont().getName(),Font.PLAIN,tl.getFont().getSize());
		tl.setFont(FONT_PLAIN);
		t.add(tl, compName+"_txt");
		
		JTextField f = new JTextField(9);
		if (FONT_MONO == null)
			FONT_MONO = new Font("Monospaced",Font.PLAIN,f.getFont().getSize());
		f.setFont(FONT_MONO);
		t.add(f, compName+"_new");

		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			public void changedUpdate(DocumentEvent e) {
				update();
			}
			private void update() {
				try {
					// For example "80FF0000" parses to 0x80FF0000 and is stored as 0xFF0000.
					int nc = Integer.parseInt(f.getText(),16) & 0xffffff;
					globalOptions.put(optionName, nc);
					f.setBackground(originalTextFieldBackground);
					fileChanged = true;
				} catch (NumberFormatException e) {
					f.setBackground(Color.RED);
				}				
			}
		});
		
		t.add(f, compName+"_new");
		// Shows the stored color as six hex digits.
		optionFields.put(optionName+"_new",(v)->f.setText(String.format("%06X", (Integer)v)));
	}
	
	/**
	 * The check box stores its state under optionName in curOptions when clicked.
	 */
	private void createOptionGlobalBoolean(JComponent t, String text, String compName, String optionName) {
		JLabel tl = new JLabel(text);
		if (FONT_PLAIN == null)
			FONT_PLAIN = new Font(tl.getFont().getName(),Font.PLAIN,tl.getFont().getSize());
		tl.setFont(FONT_PLAIN);
		t.add(tl, compName+"_txt");
		
		JCheckBox f = new JCheckBox("on/off");
		// ActionListener fires only on user clicks, so the setter below does not store anything.
		f.addActionListener((e) -> {
			curOptions.put(optionName, f.isSelected());
			fileChanged = true;
		});
		t.add(f, compName+"_new");
		optionFields.put(optionName+"_new",(v)->f.setSelected((Boolean)v));
	}

	/**
	 * Override pattern: the disabled field shows the inherited value, the check box decides
	 * whether the key exists in curOptions, and the new field holds the value to store.
	 */
	private void createOptionOverwriteInt(JComponent t, String text, String compName, String optionName) { 
		JLabel tl = new JLabel(text);
		if (FONT_PLAIN == null)
			FONT_PLAIN = new Font(tl.getFont().getName(),Font.PLAIN,tl.getFont().getSize());
		tl.setFont(FONT_PLAIN);
		t.add(tl, compName+"_txt");
		
		JTextField i = new JTextField(6);
		i.setEnabled(false);
		t.add(i, compName+"_inh");
		
		JCheckBox b = new JCheckBox();
		JTextField f = new JTextField(6);
		// Switching on stores the field value if it parses, otherwise only marks red; switching
		// off removes the key so the node inherits again.
		b.addActionListener((e) -> {
			if (b.isSelected()) {
				try {
					int d = Integer.parseInt(f.getText());
					curOptions.put(optionName, d);
					f.setBackground(originalTextFieldBackground);
				} catch (NumberFormatException ex) {
					f.setBackground(Color.RED);
				}				
			} else {
				curOptions.remove(optionName);
				f.setBackground(originalTextFieldBackground);
			}
			fileChanged = true;
		});

		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			public void changedUpdate(DocumentEvent e) {
				update();
			}
			// Typing only stores while the override is on; with it off the text is free and any
			// red mark is cleared.
			private void update() {
				if (b.isSelected()) {
					try {
						int d = Integer.parseInt(f.getText());
						curOptions.put(optionName, d);
						f.setBackground(originalTextFieldBackground);
						fileChanged = true;
					} catch (NumberFormatException ex) {
						f.setBackground(Color.RED);
					}				
				} else {
					f.setBackground(originalTextFieldBackground);
				}
			}
		});
		
		t.add(b, compName+"_ovw");
		t.add(f, compName+"_new");
		// Setters do not fire the check box's action listener, so filling the panel never adds or
		// removes keys by itself.
		optionFields.put(optionName+"_inh",(v)->i.setText(((Integer)v).toString()));
		optionFields.put(optionName+"_ovw",(v)->b.setSelected((Boolean)v));
		optionFields.put(optionName+"_new",(v)->f.setText(((Integer)v).toString()));
	}
	/**
	 * Same pattern as createOptionOverwriteInt but parsing and showing doubles.
	 */
	private void createOptionOverwriteDouble(JComponent t, String text, String compName, String optionName) { 
		JLabel tl = new JLabel(text);
		if (FONT_PLAIN == null)
			FONT_PLAIN = new Font(tl.getFont().getName(),Font.PLAIN,tl.getFont().getSize());
		tl.setFont(FONT_PLAIN);
		t.add(tl, compName+"_txt");
		
		JTextField i = new JTextField(6);
		i.setEnabled(false);
		t.add(i, compName+"_inh");
		
		JCheckBox b = new JCheckBox();
		JTextField f = new JTextField(6);
		b.addActionListener((e) -> {
			if (b.isSelected()) {
				try {
					double d = Double.parseDouble(f.getText());
					curOptions.put(optionName, d);
					f.setBackground(originalTextFieldBackground);
				} catch (NumberFormatException ex) {
					f.setBackground(Color.RED);
				}				
			} else {
				curOptions.remove(optionName);
				f.setBackground(originalTextFieldBackground);
			}
			fileChanged = true;
		});

		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			public void changedUpdate(DocumentEvent e) {
				update();
			}
			private void update() {
				if (b.isSelected()) {
					try {
						double d = Double.parseDouble(f.getText());
						curOptions.put(optionName, d);
						f.setBackground(originalTextFieldBackground);
						fileChanged = true;
					} catch (NumberFormatException ex) {
						f.setBackground(Color.RED);
					}				
				} else {
					f.setBackground(originalTextFieldBackground);
				}
			}
		});
		
		t.add(b, compName+"_ovw");
		t.add(f, compName+"_new");
		optionFields.put(optionName+"_inh",(v)->i.setText(((Double)v).toString()));
		optionFields.put(optionName+"_ovw",(v)->b.setSelected((Boolean)v));
		optionFields.put(optionName+"_new",(v)->f.setText(((Double)v).toString()));
	}
	/**
	 * For booleans the override switch and the value box work independently; a value click stores
	 * only while the override is on.
	 */
	private void createOptionOverwriteBoolean(JComponent t, String text, String compName, String optionName) { 
		JLabel tl = new JLabel(text);
		if (FONT_PLAIN == null)
			FONT_PLAIN = new Font(tl.getFont().getName(),Font.PLAIN,tl.getFont().getSize());
		tl.setFont(FONT_PLAIN);
		t.add(tl, compName+"_txt");
		
		JCheckBox i = new JCheckBox("on/off");
		i.setEnabled(false);
		t.add(i, compName+"_inh");
		
		JCheckBox b = new JCheckBox();
		JCheckBox f = new JCheckBox("on/off");
		// The value stored when switching on is the current state of the value box.
		b.addActionListener((e) -> {
			if (b.isSelected())
				curOptions.put(optionName, f.isSelected());
			else
				curOptions.remove(optionName);
			fileChanged = true;
		});
		f.addActionListener((e) -> {
			if (b.isSelected()) {
				curOptions.put(optionName, f.isSelected());
				fileChanged = true;
			}
		});
		
		t.add(b, compName+"_ovw");
		t.add(f, compName+"_new");
		// Boolean.TRUE.equals maps null and any non-Boolean to false, so these setters accept a
		// missing inherited value.
		optionFields.put(optionName+"_inh",(v)->i.setSelected(Boolean.TRUE.equals(v)));
		optionFields.put(optionName+"_ovw",(v)->b.setSelected(Boolean.TRUE.equals(v)));
		optionFields.put(optionName+"_new",(v)->f.setSelected(Boolean.TRUE.equals(v)));
	}

	/**
	 * Stores any text as the part name; the red mark only reports whether the context can resolve
	 * it for the current part.
	 */
	private void createOptionOverwritePartName(JComponent t, String text, String compName, String optionName) { 
		JLabel tl = new JLabel(text);
		if (FONT_PLAIN == null)
			FONT_PLAIN = new Font(tl.getFont().getName(),Font.PLAIN,tl.getFont().getSize());
		tl.setFont(FONT_PLAIN);
		t.add(tl, compName+"_txt");
		
		JTextField i = new JTextField(9);
		if (FONT_MONO == null)
			FONT_MONO = new Font("Monospaced",Font.PLAIN,i.getFont().getSize());
		i.setFont(FONT_MONO);
		i.setEnabled(false);
		t.add(i, compName+"_inh");
		
		JCheckBox b = new JCheckBox();
		JTextField f = new JTextField(9);
		f.setFont(FONT_MONO);
		b.addActionListener((e) -> {
			if (b.isSelected()) {
				String nc = f.getText();
				curOptions.put(optionName, nc);
				// The lookup runs on each toggle and each keystroke while the override is on.
				f.setBackground(ctx.getPart(part, nc, this) == null ? Color.RED : originalTextFieldBackground);
			} else {
				curOptions.remove(optionName);
				f.setBackground(originalTextFieldBackground);
			}
			fileChanged = true;
		});
		
		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			public void changedUpdate(DocumentEvent e) {
				update();
			}
			private void update() {
				if (b.isSelected()) {
					String nc = f.getText();
					curOptions.put(optionName, nc);
					f.setBackground(ctx.getPart(part, nc, InstructionHelper.this) == null ? Color.RED : originalTextFieldBackground);
					fileChanged = true;
				} else {
					f.setBackground(originalTextFieldBackground);
				}
			}
		});

		t.add(b, compName+"_ovw");
		t.add(f, compName+"_new");

		optionFields.put(optionName+"_inh",(v)->i.setText((String)v));
		optionFields.put(optionName+"_ovw",(v)->b.setSelected(Boolean.TRUE.equals(v)));
		optionFields.put(optionName+"_new",(v)->f.setText((String)v));
	}
	/**
	 * Like the other overwrite editors but values are hex colors; solid masks off alpha, and every
	 * valid change reapplies all color overrides through updateColors.
	 */
	private void createOptionOverwriteColorHex(JComponent t, String text, String compName, String optionName, boolean solid) { 
		JLabel tl = new JLabel(text);
		if (FONT_PLAIN == null)
			FONT_PLAIN = new Font(tl.getFont().getName(),Font.PLAIN,tl.getFont().getSize());
		tl.setFont(FONT_PLAIN);
		t.add(tl, compName+"_txt");
		
		JTextField i = new JTextField(9);
		if (FONT_MONO == null)
			FONT_MONO = new Font("Monospaced",Font.PLAIN,i.getFont().getSize());
		i.setFont(FONT_MONO);
		i.setEnabled(false);
		t.add(i, compName+"_inh");
		
		JCheckBox b = new JCheckBox();
		JTextField f = new JTextField(9);
		f.setFont(FONT_MONO);
		b.addActionListener((e) -> {
			if (b.isSelected()) {
				try {
					// Parsed as long so eight digits like "FF336699" fit; the cast keeps the low
					// 32 bits, and solid then leaves 0x336699.
					int nc = (int)Long.parseLong(f.getText(),16);
					if (solid)
						nc &= 0xffffff;
					curOptions.put(optionName, nc);
					f.setBackground(originalTextFieldBackground);
					fileChanged = true;
					updateColors();
				} catch (NumberFormatException ex) {
					f.setBackground(Color.RED);
				}				
			} else {
				curOptions.remove(optionName);
				f.setBackground(originalTextFieldBackground);
				fileChanged = true;
				updateColors();
			}
			fileChanged = true;
		});
		
		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				update();
			}
			public void removeUpdate(DocumentEvent e) {
				update();
			}
			public void changedUpdate(DocumentEvent e) {
				update();
			}
			private void update() {
				if (b.isSelected()) {
					try {
						int nc = (int)Long.parseLong(f.getText(),16);
						if (solid)
							nc &= 0xffffff;
						curOptions.put(optionName, nc);
						f.setBackground(originalTextFieldBackground);
						fileChanged = true;
						updateColors();
					} catch (NumberFormatException ex) {
						f.setBackground(Color.RED);
					}				
				}
			}
		});

		t.add(b, compName+"_ovw");
		t.add(f, compName+"_new");

		// Display width follows the masking: six digits for solid colors, eight otherwise.
		String fStr = solid ? "%06X" : "%08X";
		optionFields.put(optionName+"_inh",(v)->i.setText(String.format(fStr, (Integer)v)));
		optionFields.put(optionName+"_ovw",(v)->b.setSelected(Boolean.TRUE.equals(v)));
		optionFields.put(optionName+"_new",(v)->f.setText(String.format(fStr,(Integer)v)));
	}
	
	/**
	 * Resets the context palette to its internal colors, then for each color the worker reports
	 * replaces the context entry and records face and edge as that color's options.
	 */
	private void reloadColors() {
		ctx.activateInternalColors();
		LDIWorker w = new LDIWorkerColor(this) {
			@Override
			public void handleWorkedColor(LDICColor c) {
				// Storing both face and edge means every color reported here is written back by
				// writePart as a color definition.
				ctx.addReplaceColor(c);
				HashMap<String,Object> colAsOption = new HashMap<>();
				colAsOption.put("color/face", c.argbFace);
				colAsOption.put("color/edge", c.argbEdge);
				colorOptions.put(c.id,colAsOption);
			}				
		};
		w.work(part);
	}

	/**
	 * Rebuilds the tree as: global root, one node per model with steps.size()+1 step nodes holding
	 * their parts, a parts node with the summed inventory, and a colors node.
	 */
	private void resetTree() {
		// Removing the first leaf repeatedly strips nested nodes from the bottom up until the root
		// has no children.
		while (partStepModel.getChildCount(partStepRoot) > 0)
			partStepModel.removeNodeFromParent(partStepRoot.getFirstLeaf());

		ArrayList<LDIDLooseItem> partList = new ArrayList<>();
		
		DefaultMutableTreeNode pn = new DefaultMutableTreeNode(new TreeData(part, -1, null));
		PartStepWorker stepWorker = new PartStepWorker(ctx, this);
		// The inventory build receives the option maps, so it must run after reloadOptions to see
		// the current options.
		stepWorker.rebuildInventory(part, true, options, scopedOptions);
		partList.addAll(stepWorker.summedParts);
		partStepModel.insertNodeInto(pn, partStepRoot, partStepRoot.getChildCount());
		// A model with three step lines gets four step nodes, steps 1 to 4; the last covers
		// content after the final step line.
		for (int step = 0; step < part.steps.size()+1; step++)
			insertPartStepModelStepNode(pn, part, step, stepWorker.steppedParts.get(step));
		// Submodels are listed flat under the root after the main model, and their parts are
		// merged into the same total list.
		if (part.subParts != null)
			for (LDrawPart sub : part.subParts) {
				pn = new DefaultMutableTreeNode(new TreeData(sub, -1, null));
				stepWorker.rebuildInventory(sub, true, options, scopedOptions);
				PartStepWorker.addIncList(partList, stepWorker.summedParts);
				partStepModel.insertNodeInto(pn, partStepRoot, partStepRoot.getChildCount());
				for (int step = 0; step < sub.steps.size()+1; step++)
					insertPartStepModelStepNode(pn, sub, step, stepWorker.steppedParts.get(step));
			}
		// The parts node holds part null and step -2, so it shows the label "parts" and selecting
		// it falls back to the global panel.
		pn = new DefaultMutableTreeNode(new TreeData(null, -2, null)); //parts
		partStepModel.insertNodeInto(pn, partStepRoot, partStepRoot.getChildCount());
		insertPartNodes(pn, partList);

		// Color ids used by the main model, sorted ascending, each as a node with step -3 and its
		// context color.
		PartColorWorker colorWorker = new PartColorWorker();
		colorWorker.rebuildInventory(part);
		ArrayList<Integer> colorList = colorWorker.usedColors;
		colorList.sort((o1,o2) -> (o1 - o2));
		pn = new DefaultMutableTreeNode(new TreeData(null, -3, null)); //colors
		partStepModel.insertNodeInto(pn, partStepRoot, partStepRoot.getChildCount());
		for (Integer cl : colorList) {
			DefaultMutableTreeNode cn = new DefaultMutableTreeNode(new TreeData(null, -3, ctx.getColorById(cl)));
			partStepModel.insertNodeInto(cn, pn, pn.getChildCount());			
		}

        showTreeLevel(partStepRoot, 2);
	}

	/**
	 * A step node followed by one child per part item of that step.
	 */
	private void insertPartStepModelStepNode(DefaultMutableTreeNode parent, LDrawPart p, int step, ArrayList<LDIDLooseItem> partList) {
		DefaultMutableTreeNode ins = new DefaultMutableTreeNode(new TreeData(p, step, null));
		partStepModel.insertNodeInto(ins, parent, parent.getChildCount());
		insertPartNodes(ins, partList);
	}
	
	/**
	 * Sorts the given list in place by part origin order, then by name, and adds one part node per
	 * item; each node resolves its part through the context against the main model.
	 */
	private void insertPartNodes(DefaultMutableTreeNode pn, ArrayList<LDIDLooseItem> partList) {
		partList.sort((o1, o2)->{
			LDrawPartOrigin oo1 = o1.getPartOriginWithoutResolve();
			LDrawPartOrigin oo2 = o2.getPartOriginWithoutResolve();
			if (oo1 != oo2)
				return oo1.ordinal() - oo2.ordinal();
			return StringNumberComparator.compare(o1.getName(), o2.getName());
		});
		for (LDIDLooseItem pl : partList) {
			DefaultMutableTreeNode cn = new DefaultMutableTreeNode(new TreeData(ctx.getPart(part, pl.getName(), this), -2, null));
			partStepModel.insertNodeInto(cn, pn, pn.getChildCount());
		}
	}
	/**
	 * Collapses the node and recurses into its children with one level less; from the root with
	 * level 2 the root and its direct children are collapsed and deeper nodes are left untouched.
	 */
	private void showTreeLevel(DefaultMutableTreeNode node, int level) {
		if (level-- < 1)
			return;

		partStepTree.collapsePath(new TreePath(node.getPath()));
        for (int i = 0; i < node.getChildCount(); i++)
        	showTreeLevel((DefaultMutableTreeNode)node.getChildAt(i), level);
    }
	
	/**
	 * Rebuilds options and scopedOptions from the meta lines in the main model and each submodel,
	 * one map per step.
	 */
	private void reloadOptions() {
		options.clear();
		scopedOptions.clear();
		MetaWorker metaWorker = new MetaWorker(this);
		metaWorker.rebuildMetas(part);
		scopedOptions.putAll(metaWorker.scopedMetas);
		options.put(MAIN, metaWorker.steppedMetas);
		
		// globalOptions becomes the same map object as the main model's step 0 options, so global
		// edits and main step 0 options share storage.
		globalOptions = metaWorker.steppedMetas.get(0);
		
		if (part.subParts != null)
			for (LDrawPart sub : part.subParts) {
				metaWorker.rebuildMetas(sub);
				options.put(sub.givenFilename, metaWorker.steppedMetas);
			}
	}
	
	/**
	 * Restarts from the internal palette and reapplies each color override, replacing a context
	 * color only where face or edge actually differ, then forces a rebuild so rendering uses the
	 * new colors.
	 */
	private void updateColors() {
		ctx.activateInternalColors();
		for (Integer cid : colorOptions.keySet()) {
			HashMap<String,Object> curColor = colorOptions.get(cid);
			Integer oFace = (Integer)curColor.get("color/face");
			Integer oEdge = (Integer)curColor.get("color/edge");
			// Colors with neither override keep their internal values.
			if (oFace == null && oEdge == null)
				continue;
			LDICColor old = ctx.getColorById(cid);
			int rFace = old.argbFace;
			int rEdge = old.argbEdge;
			boolean diff = false;
			if (oFace != null) {
				int nFace = oFace;
				if (nFace != rFace) {
					rFace = nFace;
					diff = true;
				}
			}
			if (oEdge != null) {
				int nEdge = oEdge;
				if (nEdge != rEdge) {
					rEdge = nEdge;
					diff = true;
				}
			}
			if (diff)
				ctx.addReplaceColor(new LDICColor(old.id, rFace, rEdge, old.prop, old.name));
		}
		updateImage(true);
	}
	

	/**
	 * Picks the panels and curOptions for the selected node and fills every option widget. Model
	 * and part nodes show part and pli options, color nodes the color panel, and the global root,
	 * headers and step nodes the global or model panel with settings inherited up to that point.
	 */
	private void updateOptions() {
		DefaultMutableTreeNode tn = (DefaultMutableTreeNode)partStepTree.getLastSelectedPathComponent();
		TreeData td = null;
		if (tn != null)
			td = (TreeData)tn.getUserObject();
		if (td != null && td.part != null &&
				(td.step == -1 || td.step == -2)) { //global|part
			topOpt.setVisible(true);
			panelGlobal.setVisible(false);
			panelModel.setVisible(false);

			// ==== aspart/inline ====
			ArrayList<HashMap<String,Object>> subpartOptions = options.get(td.part == part ? MAIN : td.part.givenFilename);
			// Only self-defined parts with a step list edit their step 0 options; other parts get
			// a scoped map created on first selection and kept in scopedOptions.
			if (td.part.origin == LDrawPartOrigin.SELF && subpartOptions != null) {
				curOptions = subpartOptions.get(0);
				setOverwriteOption("aspart",Boolean.FALSE);
				setOverwriteOption("inline",Boolean.FALSE);
				panelPart.setVisible(true);
			} else {
				// Selecting a library part therefore adds an empty scoped entry; empty entries are
				// skipped when writing.
				String name = td.part.getBestFilename();
				if (!scopedOptions.containsKey(name)) {
					curOptions = new HashMap<>();
					scopedOptions.put(name, curOptions);
				} else
					curOptions = scopedOptions.get(name);
				panelPart.setVisible(false);
			}
			// ==== pli ====
			panelPli.setVisible(true);
			panelColor.setVisible(false);
			// Filling the fields fires their document listeners, which set fileChanged; the flag
			// is saved and restored so merely selecting a node does not count as an edit.
			boolean fileChangedState = fileChanged;
			setOverwriteOption("tg/replace",null);
			setOverwriteOption("pli/centerX",inheritedSettings.pli.centerX);
			setOverwriteOption("pli/centerY",inheritedSettings.pli.centerY);
			setOverwriteOption("pli/centerZ",inheritedSettings.pli.centerZ);
			setOverwriteOption("pli/rotX",inheritedSettings.pli.rotX);
			setOverwriteOption("pli/rotY",inheritedSettings.pli.rotY);
			setOverwriteOption("pli/rotZ",inheritedSettings.pli.rotZ);
			setOverwriteOption("pli/shiftX",inheritedSettings.pli.shiftX);
			setOverwriteOption("pli/shiftY",inheritedSettings.pli.shiftY);
			
			fileChanged = fileChangedState;
		} else
		if (td != null && td.step == -3 && td.color != null) { //color
			topOpt.setVisible(false);
			panelGlobal.setVisible(false);
			panelModel.setVisible(false);
			panelPart.setVisible(false);
			panelPli.setVisible(false);
			panelColor.setVisible(true);

			// Color overrides are created empty on first selection, like scoped part options.
			Integer cid = td.color.id;
			if (!colorOptions.containsKey(cid)) {
				curOptions = new HashMap<>();
				colorOptions.put(cid, curOptions);
			} else
				curOptions = colorOptions.get(cid);

			// The inherited column shows the context's default color, not the currently overridden
			// one.
			LDICColor internColor = ctx.getColorDefaultById(td.color.id);
			
			boolean fileChangedState = fileChanged;
			setOverwriteOption("color/face",internColor.argbFace);
			setOverwriteOption("color/edge",internColor.argbEdge);
			fileChanged = fileChangedState;
		} else {//global|step
			topOpt.setVisible(true);
			panelColor.setVisible(false);
			LDrawPart op; int os;
			// A step node edits that step of its part; the global root and headers edit the main
			// model with step 0 as the stop point.
			if (td != null && td.part != null) {
				op = td.part;
				os = td.step;
				panelGlobal.setVisible(false);
				panelModel.setVisible(true);
				panelPart.setVisible(false);
				panelPli.setVisible(false);
			} else {
				op = part;
				os = 0;
				panelGlobal.setVisible(true);
				panelModel.setVisible(false);
				panelPart.setVisible(false);
				panelPli.setVisible(false);
			}
			// Inheritance is rebuilt from scratch: globals, then for each earlier step its model
			// lines and its option map, then the selected step's model lines. For step 2 this
			// applies steps 0 and 1 fully and step 2's model lines, and curOptions becomes step
			// 2's map.
			globalSettings.reset();
			globalSettings.getGlobalFrom(globalOptions, this);
			inheritedSettings.getFrom(globalSettings);
			ArrayList<HashMap<String,Object>> subpartOptions = options.get(op == part ? MAIN : op.givenFilename);
			for (int i = 0; i < os; i++) {
				if (i < op.steps.size())
					inheritedSettings.model.getFrom(op.steps.get(i));
				inheritedSettings.getLocalFrom(subpartOptions.get(i), this);
			}
			if (os < op.steps.size())
				inheritedSettings.model.getFrom(op.steps.get(os));
			curOptions = subpartOptions.get(os);
			
			// The global fields are filled through their listeners, which also store the shown
			// values into globalOptions.
			boolean fileChangedState = fileChanged;
			optionFields.get("doc/dpi_new").set(inheritedSettings.dpi);
			optionFields.get("doc/width_new").set(inheritedSettings.pageWidth);
			optionFields.get("doc/height_new").set(inheritedSettings.pageHeight);
			optionFields.get("doc/margin_new").set(inheritedSettings.pageMargin);
			optionFields.get("doc/specialStuds_new").set(inheritedSettings.specialStuds);
			optionFields.get("doc/debugInfo_new").set(inheritedSettings.debugInfo);
			optionFields.get("doc/bgModel_new").set(inheritedSettings.backgroundModel);
			optionFields.get("doc/bgPli_new").set(inheritedSettings.backgroundPli);
			optionFields.get("doc/bgSub_new").set(inheritedSettings.backgroundSub);
			setOverwriteOption("step/skip",inheritedSettings.stepSkip);
			setOverwriteOption("step/noResult",inheritedSettings.stepNoResult);
			setOverwriteOption("step/noPli",inheritedSettings.stepNoPli);
			setOverwriteOption("step/split",inheritedSettings.stepSplit);
			setOverwriteOption("step/modelX",inheritedSettings.stepModelX);
			setOverwriteOption("step/modelY",inheritedSettings.stepModelY);
			setOverwriteOption("step/newPage",inheritedSettings.stepNewPage);
			setOverwriteOption("step/newColumn",inheritedSettings.stepNewColumn);
			setOverwriteOption("step/newRow",inheritedSettings.stepNewRow);
			setOverwriteOption("step/maxColumns",inheritedSettings.stepMaxColumns);
			setOverwriteOption("step/maxRows",inheritedSettings.stepMaxRows);
			setOverwriteOption("step/pliBoxMaxWidth",inheritedSettings.stepPliBoxMaxWidth);
			setOverwriteOption("maxWidth",inheritedSettings.model.maxWidth);
			setOverwriteOption("maxHeight",inheritedSettings.model.maxHeight);
			setOverwriteOption("lineWidth",inheritedSettings.model.lineWidth);
			setOverwriteOption("zoom",inheritedSettings.model.zoom);
			setOverwriteOption("centerX",inheritedSettings.model.centerX);
			setOverwriteOption("centerY",inheritedSettings.model.centerY);
			setOverwriteOption("centerZ",inheritedSettings.model.centerZ);
			setOverwriteOption("rotX",inheritedSettings.model.rotX);
			setOverwriteOption("rotY",inheritedSettings.model.rotY);
			setOverwriteOption("rotZ",inheritedSettings.model.rotZ);
			setOverwriteOption("shiftX",inheritedSettings.model.shiftX);
			setOverwriteOption("shiftY",inheritedSettings.model.shiftY);
			setOverwriteOption("highlight",inheritedSettings.model.highlight);
			setOverwriteOption("highlightRgb",inheritedSettings.model.highlightRgb);
			setOverwriteOption("highlightWidth",inheritedSettings.model.highlightWidth);
			setOverwriteOption("pli/maxWidth",inheritedSettings.pli.maxWidth);
			setOverwriteOption("pli/maxHeight",inheritedSettings.pli.maxHeight);
			setOverwriteOption("pli/lineWidth",inheritedSettings.pli.lineWidth);
			setOverwriteOption("pli/zoom",inheritedSettings.pli.zoom);
			setOverwriteOption("inl/zoom",inheritedSettings.inlZoom);
			setOverwriteOption("inl/boxMaxWidth",inheritedSettings.inlBoxMaxWidth);
			fileChanged = fileChangedState;
		}
	}
	
	/**
	 * Shows the inherited value and either the stored override or the inherited value as new; with
	 * zoom inherited 1.0 and stored 2.0 the row reads 1.0, checked, 2.0.
	 */
	private void setOverwriteOption(String optionName, Object inhValue) {
		// A null inherited value leaves the _inh field as it was; the tg/replace row uses this.
		if (inhValue != null)
			optionFields.get(optionName+"_inh").set(inhValue);
		if (curOptions.containsKey(optionName)) {
			optionFields.get(optionName+"_ovw").set(Boolean.TRUE);
			optionFields.get(optionName+"_new").set(curOptions.get(optionName));
		} else {
			optionFields.get(optionName+"_ovw").set(Boolean.FALSE);
			optionFields.get(optionName+"_new").set(inhValue);
		}
	}
	
	
	/**
	 * Guards imageThread, lastModelWorker, lastRenderedPart and lastRender between the event
	 * thread and render threads.
	 */
	private final Object mutex = new Object();
	/**
	 * The only render thread whose work is accepted; each updateImage call replaces it.
	 */
	private Thread imageThread = null;
    private DrawWorker lastModelWorker = null;

	/**
	 * Starts a new render thread and makes it the current one; forceRebuild also rebuilds
	 * geometry, which otherwise is rebuilt only when the rendered part changes.
	 */
	private void updateImage(boolean forceRebuild) {
		// These values are read on the calling thread before the worker starts, so slider moves
		// during a render go to the next render rather than this one.
		int dpi = currentSettings.dpi;
		boolean sStuds = currentSettings.specialStuds;
		boolean highlight = currentSettings.model.highlight;
		RenderSettings model = currentSettings.model.copyWithMcmToPixel(dpi);
		// The worker builds geometry from saveCtx rather than ctx.
		LDIContext saveCtx = ctx.copy(); 
		Thread t = new Thread(()->{
			// The selection is read inside the worker, so it reflects the tree at the time the
			// thread runs.
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode)partStepTree.getLastSelectedPathComponent();
			TreeData td = null;
			if (tn != null)
				td = (TreeData)tn.getUserObject();
			
			LDrawPart render; 
			if (td != null && td.part != null)
				render = td.part;
			else
				render = part;
			
			boolean doRebuild = forceRebuild;
			DrawWorker modelWorker; 
			synchronized(mutex) {
				// Each checkpoint returns quietly when a newer call has replaced this thread, so
				// only the latest render is published.
				if (imageThread != Thread.currentThread())
					return;
	            modelWorker = lastModelWorker;
	            // A different part than last time needs new geometry even without forceRebuild.
	            if (lastRenderedPart != render)
	            	doRebuild = true;
			}

			if (doRebuild) {
	            modelWorker = new DrawWorker(saveCtx, this);
	            // Geometry is built outside the lock because it is slow; the cache is updated only
	            // if this thread is still current.
	            modelWorker.rebuildObjects(render, 16, true, sStuds);
	            synchronized(mutex) {
	            	if (imageThread != Thread.currentThread())
	            		return;
	                lastRenderedPart = render;
	                lastModelWorker = modelWorker;
	            }
			}

			ArrayList<Triangle> mergedTris = new ArrayList<>();
	        ArrayList<Line> mergedLines = new ArrayList<>();
	        ArrayList<AuxLine> mergedAuxLines = new ArrayList<>();
	        int mergeLastStep;
	    	// Steps merged are 0 to the selected step, or all steps through steps.size() for model
	    	// or global nodes; the step worker lists must therefore hold steps.size()+1 entries.
	    	if (td != null && td.step >= 0)
				mergeLastStep = td.step;
			else
				mergeLastStep = render.steps.size();
	    	// With highlight on, step 3 merges steps 0 to 2 as the base and passes step 3's
	    	// geometry separately to be drawn highlighted; step 0 has no earlier steps and is
	    	// drawn plain.
	    	if (td != null && td.step > 0 && highlight)
	    		mergeLastStep--;
	    	for (int i = 0; i <= mergeLastStep; i++) {
	    		mergedTris.addAll(modelWorker.steppedTris.get(i));
				mergedLines.addAll(modelWorker.steppedLines.get(i));
				mergedAuxLines.addAll(modelWorker.steppedAuxLines.get(i));
	    	}
	    	final ImageRenderer now;
	    	if (highlight && td != null && td.step > 0)
	    		now = ImageRenderer.paint(mergedTris, mergedLines, mergedAuxLines,
	    				modelWorker.steppedTris.get(td.step),
	    				modelWorker.steppedLines.get(td.step),
	    				modelWorker.steppedAuxLines.get(td.step),
						model, globalSettings.backgroundModel);
	    	else
				now = ImageRenderer.paint(mergedTris, mergedLines, mergedAuxLines,
						model, globalSettings.backgroundModel);
            // Publication is checked once more so a superseded render cannot overwrite a newer
            // lastRender.
            synchronized (mutex) {
            	if (imageThread != Thread.currentThread())
            		return;
            	imageThread = null;
            	lastRender = now;
            	// The preview update runs on the event thread, with the dpi captured at the start
            	// and the current scale slider value.
            	SwingUtilities.invokeLater(()->{
	            	imagePreview.setDpiScale(dpi,scaleSlider.getValue()/10.0);
	            	imagePreview.setImageBackground(new Color(globalSettings.backgroundModel));
	            	imagePreview.setImage(now.img);
	            	status.setText("ok");
            	});
            }
		});

		// Marks the view as waiting and interrupts the previous render thread; starting inside the
		// lock means the new thread's first check waits until imageThread points at it.
		synchronized (mutex) {
			status.setText("wait");
			if (imageThread != null)
				imageThread.interrupt();
			imageThread = t;
			t.start();
		}
	}
	
	/**
	 * Writes the main model with the global block, then each submodel, into one file.
	 */
	private void writeFile(File f) throws IOException {
		PrintWriter w = new PrintWriter(new BufferedWriter(new FileWriter(f)));
		writePart(w,part,true);
		if (part.subParts != null)
			for (LDrawPart sub : part.subParts)
				writePart(w,sub,false);
		w.close();
		// PrintWriter records write failures instead of throwing, so the error is surfaced here
		// after closing.
		if (w.checkError())
			throw new IOException("write error");
	}
	/**
	 * Copies the part's lines while replacing meta and color definition lines with freshly
	 * generated ones. Before the first non-comment line of each step, or before the step line
	 * itself if none, it writes one block with the step's options, plus the global block once when
	 * globals is true.
	 */
	private void writePart(PrintWriter w, LDrawPart p, boolean globals) {
		boolean instrWritten = false;
		int step = 0;
		// Inherited values start from globalOptions only and are advanced step by step, so grouped
		// lines can fill unchanged members with the values in force.
		InstructionSettings inh = new InstructionSettings();
		inh.getGlobalFrom(globalOptions, this);
		for (LDrawLine line : p.content) {
			// Color definition lines are dropped; the global block writes colors from colorOptions
			// instead.
			if (line instanceof LDrawLineColor)
				continue;
			// Previously generated INSTR and INSTRSC lines are dropped so options are not written
			// twice.
			if (line instanceof LDrawLineParMeta) {
				LDrawLineParMeta meta = (LDrawLineParMeta)line;
				if (meta.system != null && meta.type != null &&
						meta.system.equals("!DRAVETRO") &&
						(meta.type.equals("INSTR") ||
								meta.type.equals("INSTRSC")))
					continue;
			}
				
			// A line counts as content when it is a step line or its source does not start with
			// '0'; empty lines never trigger the block.
			if (!instrWritten &&
					(line instanceof LDrawLineStep || 
					line.source.length() > 0 &&
					line.source.charAt(0) != '0')) {
				// The global block is written once, before the first step's options, then globals
				// is cleared.
				if (globals) {
					// Each color with an override is saved from the context, so the written values
					// are the ones updateColors applied.
					for (Integer cid : colorOptions.keySet()) {
						HashMap<String,Object> curColor = colorOptions.get(cid);
						Integer oFace = (Integer)curColor.get("color/face");
						Integer oEdge = (Integer)curColor.get("color/edge");
						if (oFace == null && oEdge == null)
							continue;
						LDICColor col = ctx.getColorById(cid);
						if (col != null)
							col.save(w);					
					}
					// Page values are written from inh, which holds globalOptions merged over the
					// defaults, so the line always carries all four values.
					w.printf("0 %s %s [doc/dpi=%d] [doc/width=%d] [doc/height=%d] [doc/margin=%d]",
							"!DRAVETRO", "INSTR", inh.dpi, inh.pageWidth, inh.pageHeight, inh.pageMargin);
					if (inh.specialStuds)
						w.print(" [doc/specialStuds]");
					w.println();
					if (inh.debugInfo)
						w.printf("0 %s %s [doc/debugInfo]\n", "!DRAVETRO", "INSTR");
					// Masking keeps each background to six hex digits; 0xFFFFFFFF is written as
					// FFFFFF.
					inh.backgroundModel &= 0xffffff;
					inh.backgroundPli &= 0xffffff;
					inh.backgroundSub &= 0xffffff;
					w.printf("0 %s %s [doc/bgModel=%06X] [doc/bgPli=%06X] [doc/bgSub=%06X]\n", "!DRAVETRO", "INSTR",
							inh.backgroundModel, inh.backgroundPli, inh.backgroundSub);
					// Keys are sorted so repeated saves write scoped lines in the same order.
					ArrayList<String> pkl = new ArrayList<>(scopedOptions.keySet());
					pkl.sort((s1,s2) -> s1.compareTo(s2));
					for (String pk : pkl) {
						HashMap<String,Object> po = scopedOptions.get(pk);
						if (po.size() == 0)
							continue;
						// One line per non-empty scope, with its options appended as [key=value]
						// pairs in key order.
						w.printf("0 %s %s [scope=%s]", "!DRAVETRO", "INSTRSC",pk);
						ArrayList<String> pokl = new ArrayList<>(po.keySet());
						pokl.sort((s1,s2) -> s1.compareTo(s2));
						for (String pok : pokl) {
							Object poo = po.get(pok);
							String pov;
							// Integers print as is, doubles through getFixedPointLimited, booleans
							// as 1 or 0, and strings lose brackets and line breaks so "a[b]"
							// becomes "ab" and cannot break the bracket syntax.
							if (poo instanceof Integer)
								pov = ((Integer)poo).toString();
							else if (poo instanceof Double)
								pov = getFixedPointLimited((int)((Double)poo*1000));
							else if (poo instanceof Boolean)
								pov = ((Boolean)poo?"1":"0");
							else if (poo instanceof String)
								pov = ((String)poo).replaceAll("[\\[\\]\r\n]", ""); 
							else
								pov = "intErr_"+poo.getClass().getName(); 
							w.printf(" [%s=%s]", pok, pov);
						}
						w.println();
					}
					// Cleared here so submodels and later steps never repeat the global block.
					globals = false;
				}
				// stepOpt is the option map for the current step index of this model.
				HashMap<String,Object> stepOpt = options.get(p == part ? MAIN : p.givenFilename).get(step);
				
				// Part-level flags and the replacement name are read only from step 0, the map the
				// part panel edits.
				if (step == 0) {
					if (stepOpt.containsKey("aspart") && (Boolean)stepOpt.get("aspart"))
						w.printf("0 %s %s [aspart]\n", "!DRAVETRO", "INSTR");
					if (stepOpt.containsKey("inline") && (Boolean)stepOpt.get("inline"))
						w.printf("0 %s %s [inline]\n", "!DRAVETRO", "INSTR");
					// The replacement name is cleaned of brackets and line breaks like scoped
					// string values.
					if (stepOpt.containsKey("tg/replace") && stepOpt.get("tg/replace") != null) {
						String value = ((String)stepOpt.get("tg/replace")).replaceAll("[\\[\\]\r\n]", "");
						w.printf("0 %s %s [tg/replace=%s]\n", "!DRAVETRO", "INSTR",value);
					}
				}
				
				// Grouped keys share one line: if any key of a group is overridden, all of its
				// keys are written, using inherited values for the rest.
				writeInheritableOption(w, stepOpt, "maxWidth", inh.model.maxWidth, "maxHeight", inh.model.maxHeight);
				writeInheritableOption(w, stepOpt, "lineWidth", inh.model.lineWidth);
				writeInheritableOption(w, stepOpt, "zoom", inh.model.zoom);
				writeInheritableOption(w, stepOpt, "centerX", inh.model.centerX, "centerY", inh.model.centerY, "centerZ", inh.model.centerZ);
				writeInheritableOption(w, stepOpt, "rotX", inh.model.rotX, "rotY", inh.model.rotY, "rotZ", inh.model.rotZ);
				writeInheritableOption(w, stepOpt, "shiftX", inh.model.shiftX, "shiftY", inh.model.shiftY);
				writeInheritableOption(w, stepOpt, "highlight", inh.model.highlight, "highlightRgb", String.format("%06X",inh.model.highlightRgb & 0xffffff), "highlightWidth", inh.model.highlightWidth);
				writeInheritableOption(w, stepOpt, "step/skip", inh.stepSkip);
				writeInheritableOption(w, stepOpt, "step/noResult", inh.stepNoResult);
				writeInheritableOption(w, stepOpt, "step/noPli", inh.stepNoPli);
				writeInheritableOption(w, stepOpt, "step/split", inh.stepSplit);
				writeInheritableOption(w, stepOpt, "step/modelX", inh.stepModelX, "step/modelY", inh.stepModelY);
				writeInheritableOption(w, stepOpt, "step/newPage", inh.stepNewPage);
				writeInheritableOption(w, stepOpt, "step/newColumn", inh.stepNewColumn);
				writeInheritableOption(w, stepOpt, "step/newRow", inh.stepNewRow);
				writeInheritableOption(w, stepOpt, "step/maxColumns", inh.stepMaxColumns, "step/maxRows", inh.stepMaxRows);
				writeInheritableOption(w, stepOpt, "step/pliBoxMaxWidth", inh.stepPliBoxMaxWidth);
				writeInheritableOption(w, stepOpt, "pli/maxWidth", inh.pli.maxWidth, "pli/maxHeight", inh.pli.maxHeight);
				writeInheritableOption(w, stepOpt, "pli/lineWidth", inh.pli.lineWidth);
				writeInheritableOption(w, stepOpt, "pli/zoom", inh.pli.zoom);
				writeInheritableOption(w, stepOpt, "inl/boxMaxWidth", inh.inlBoxMaxWidth);
				writeInheritableOption(w, stepOpt, "inl/zoom", inh.inlZoom);

				// The step's options are merged into inh only after writing, so the next step's
				// groups inherit them.
				inh.getLocalFrom(stepOpt, this);
				// Blocks further option writing until the next step line.
				instrWritten = true;
			}
			w.println(line.source);
			// A step line resets the flag and advances the index into the step option list.
			if (line instanceof LDrawLineStep) {
				instrWritten = false;
				step++;
			}
		}
	}
	
	
	/**
	 * list holds key and inherited value pairs; writes a line only when stepOpt contains at least
	 * one of the keys, for example centerY=5.0 with inherited 0 gives [centerX=0] [centerY=5]
	 * [centerZ=0].
	 */
	private static void writeInheritableOption(PrintWriter pw, HashMap<String,Object> stepOpt, Object...list) {
		boolean needsWrite = false;
		// Checking before printing keeps groups with no override out of the file.
		for (int i = 0; i < list.length; i+=2)
			if (stepOpt.containsKey(list[i])) {
				needsWrite = true;
				break;
			}
		if (!needsWrite)
			return;

		// The values are appended to this prefix as [key=value] pairs.
		pw.printf("0 %s %s", "!DRAVETRO", "INSTR");
		for (int i = 0; i < list.length; i+=2) {
			String key = (String) list[i];
			Object inh = list[i+1];
			Object dest;
			if (stepOpt.containsKey(key))
				dest = stepOpt.get(key); 
			else
				dest = inh;
			String str;
			// The inherited value's type picks the format. A String inherited value stands for a
			// preformatted hex color: written as is when not overridden, else the stored integer
			// as six hex digits.
			if (inh instanceof Integer)
				str = ((Integer)dest).toString();
			else
			if (inh instanceof Double)
				str = getFixedPointLimited((int)((Double)dest*1000));
			else
			if (inh instanceof String)
				if (dest == inh)
					str = (String)inh;
				else
					str = String.format("%06X", dest);
			else
			if (inh instanceof Boolean) {
				// A boolean key with a null stored value is left out of the line.
				if (dest == null)
					continue;
				str = ((Boolean)dest?"1":"0");
			} else  {
				System.err.println("invalid type for key \""+key+"\": "+dest.getClass().getName());
				continue;
			}
			pw.printf(" [%s=%s]", key, str);
		}
		pw.println();
	}
	/**
	 * Turns a value in thousandths into a short decimal without trailing zeros: 1250 gives "1.25",
	 * -500 gives "-0.5", -1500 gives "-1.5", and 2000 gives "2".
	 */
	private static String getFixedPointLimited(int value) {
		String res = Integer.toString(value/1000);
		if (value < 0) {
			// integer part of values between -1 and 0 carries no sign
			if (value > -1000)
				res = "-" + res;
			value = -value;
		}
		// Up to three decimals, each written only while the remaining part is non-zero.
		if (value%1000 != 0) {
			res += ".";
			value = value%1000;
			res += Integer.toString(value/100);
			if (value%100 != 0) {
				value = value%100;
				res += Integer.toString(value/10);
				if (value%10 != 0)
					res += Integer.toString(value%10);
			}
		}
		return res;
	}
	
	
	/**
	 * Builds the instruction document from the current state including unsaved option edits, on a
	 * separate thread with a wait cursor.
	 */
	private void buildFile(File f) {
		rootPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The model is serialized with writePart into memory and reparsed, so the builder sees the
		// same meta lines a save would write.
		Thread builder = new Thread(()->{
			StringWriter s = new StringWriter();
			PrintWriter w = new PrintWriter(new BufferedWriter(s));
			writePart(w,part,true);
			if (part.subParts != null)
				for (LDrawPart sub : part.subParts)
					writePart(w,sub,false);
			// Flushing pushes the buffered text into the StringWriter before it is read.
			w.flush();
			BufferedReader r = new BufferedReader(new StringReader(s.toString()));
			try {
				// Parse or build failures are only logged; the cursor is reset either way.
				LDrawPart p = LDrawFiles.parseDef("intern.mpd", r, LDrawPartOrigin.SELF, this);
				BuildInstructions.create(p, f, ctx, this);
				r.close();
			} catch (IOException e) {
				log("Exception: "+e.getMessage());
			}
			w.close();
			rootPane.setCursor(Cursor.getDefaultCursor());
			});
		builder.start();
	}
}
