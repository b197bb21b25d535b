/*
 * Writes a part as Wavefront OBJ geometry, and separately writes the matching MTL material
 * library. writeObject runs an LDIWorker over the part; the worker loads referenced parts through
 * the context and receives each line, triangle and quad with its points. For each shape it prints
 * a usemtl switch only when the material changes, then the shape's vertices, then face or line
 * records whose indices count back from a running vertex total. writeMaterial walks the part the
 * same way but only collects the distinct face and edge colors, then writes one newmtl entry per
 * color. Both methods build material names as LDraw plus Face or Edge plus the color id, so the
 * two outputs refer to the same names.
 */
package dravetro.ext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;
import dravetro.util.ColorHelper;

/** exports parts to obj file format */
public class LDIObjExport {

	/** exports a part set to wavefront obj file output */
	public static void writeObject(LDrawPart part, PrintWriter pw, boolean writeLines, LDIContext ctx, LDILogger logger) throws IOException {

		// check
		if (part == null) return;

		// worker
		LDIWorker w = new LDIWorker() {
			
			/** current number of vertexes printed */
			private int vertexCount;
			// Starts empty so the first shape always emits a usemtl line, because every real
			// material name begins with LDraw.
			private String lastMtl = "";
			
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				LDrawPart res = ctx.getPart(ref.owner, partName, logger);
				if ((res == null) && (logger != null)) logger.log("could not find named part "+partName);
				return res;
			}
			
			@Override
			public void handleLine(LDrawLineLine line, LDrawPoint t1, LDrawPoint t2, int colId, int pcol) {
				if (!writeLines) return;
				printMaterial(colId, pcol);
				printVertex(t1);
				printVertex(t2);
				// OBJ indices are 1-based and vertexCount is the index of the last vertex written,
				// so offsets -1 and 0 name the two vertices just printed.
				printLine(-1, 0);
			}
			
			@Override
			public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
				printMaterial(colId, pcol);
				printVertex(t1);
				printVertex(t2);
				printVertex(t3);
				if (getFaceInvertion()) {
					// The inverted order swaps the last two vertices, which reverses the winding
					// and so the face's facing.
					printFace(-2, 0, -1);
				} else {
					// With no earlier vertices, vertexCount becomes 3 after the three vertices,
					// and this writes "f 1 2 3".
					printFace(-2, -1, 0);
				}
			}
			
			@Override
			public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
				printMaterial(colId, pcol);
				printVertex(t1);
				printVertex(t2);
				printVertex(t3);
				printVertex(t4);
				if (getFaceInvertion()) {
					// Inverted, the same quad gives "f 1 3 2" and "f 3 1 4", the reverse winding
					// of the split below.
					printFace(-3, -1, -2);
					printFace(-1, -3, 0);
				} else {
					// The quad is split into two triangles along its first-to-third diagonal: with
					// vertices 1 to 4 this writes "f 1 2 3" and "f 3 4 1".
					printFace(-3, -2, -1);
					printFace(-1, 0, -3);
				}
			}
			
			/** prints an usemtl line, resolving edge (24) and main (16) color references */
			private void printMaterial(int colId, int pcol) {
				// Color 24 takes the edge material of the color passed in pcol, and color 16 takes
				// its face material; any other id names its own face material.
				String type; if (colId == 24) { type = "Edge"; colId = pcol; }
				else { type = "Face"; if (colId == 16) { colId = pcol; }}
				String mtl = "LDraw"+type+colId;
				// Consecutive shapes with the same material share one usemtl line.
				if (mtl.equals(lastMtl)) return;
				pw.println("usemtl "+mtl);
				lastMtl = mtl;
			}

			/** prints a vertex */
			private void printVertex(LDrawPoint t) {
				pw.println("v "+t.x+" "+t.y+" "+t.z);
				vertexCount++;
			}
			
			/** prints a line, relative to current count */
			private void printLine(int o1, int o2) {
				// Lines are relative to the same running count as faces, so line and face records
				// interleave correctly.
				pw.println("l "+(vertexCount + o1)+" "+(vertexCount + o2));
			}
			
			/** prints a face, relative to current count */
			private void printFace(int o1, int o2, int o3) {
				pw.println("f "+(vertexCount + o1)+" "+(vertexCount + o2)+" "+(vertexCount + o3));
			}
			
		};

		// init file
		pw.println("mtllib ldraw.mtl");
		// The mtllib reference is written before any geometry, so viewers can resolve the usemtl
		// names that follow.
		w.work(part);
		
	}

	/** exports a matching wavfront material file for the given part, or if null, for all loaded colors */
	public static void writeMaterial(LDrawPart part, PrintWriter pw, LDIContext ctx, LDILogger logger) throws IOException {
		
		// lists
		ArrayList<LDICColor> faces = new ArrayList<>();
		ArrayList<LDICColor> edges = new ArrayList<>();
		
		// search or default
		if (part == null) {
			// With no part given, every loaded color goes into both lists, covering any face or
			// edge material an object might use.
			faces.addAll(ctx.getColors());
			edges.addAll(ctx.getColors());
		} else {
			
			// search the used colors
			LDIWorker w = new LDIWorker() {
				
				@Override
				public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
					LDrawPart rp = ctx.getPart(ref.owner, partName, logger);
					if ((rp == null) && (logger != null)) logger.log("could not find named part "+partName);
					return rp;
				}
				
				@Override
				public void handleLine(LDrawLineLine line, LDrawPoint t1, LDrawPoint t2, int colId, int pcol) {
					addMaterial(colId, pcol);
				}
				
				@Override
				public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
					addMaterial(colId, pcol);
				}
				
				@Override
				public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
					addMaterial(colId, pcol);
				}
				
				/** collects a used color, resolving edge (24) and main (16) color references */
				private void addMaterial(int colId, int pcol) {
					ArrayList<LDICColor> target;
					if (colId == 24) {
						target = edges; colId = pcol;
					} else {
						target = faces;
						if (colId == 16) { colId = pcol; }
					}
					LDICColor col = ctx.getColorById(colId);
					if (col == null) {
						if (logger != null) logger.log("missing color for id "+colId);
						return;
					}
					// Each color is written only once per list, however many shapes use it.
					if (!target.contains(col)) {
						target.add(col);
					}
				}
				
			};
			w.work(part);
			
		}

		// write material files
		writeColorList(pw, true, faces);
		// Faces are written before edges; a color can appear in both lists under its Face and its
		// Edge name.
		writeColorList(pw, false, edges);
		
	}
	
	/** writes a color list */
	private static void writeColorList(PrintWriter pw, boolean faceNotEdge, ArrayList<LDICColor> list) {
		String type = faceNotEdge ? "Face" : "Edge";
		for (LDICColor c : list) {
			pw.println("newmtl LDraw"+type+c.id);

			int argb = faceNotEdge ? c.argbFace : c.argbEdge;
			double r = ColorHelper.getR(argb);
			double g = ColorHelper.getG(argb);
			double b = ColorHelper.getB(argb);
			double a = ColorHelper.getA(argb);
			pw.printf(Locale.ROOT, "Kd %f %f %f\n", r, g, b);

			// Only translucent colors get opacity entries: an alpha of 0.5 writes both "d
			// 0.500000" and "Tr 0.500000", and Locale.ROOT keeps the decimal point a dot.
			if (a != 1.0) {
				pw.printf(Locale.ROOT, "d %f\n", a);
				pw.printf(Locale.ROOT, "Tr %f\n", 1.0 - a);
			}
		}
		
	}
	
}
