/*
 * Imports a map into the app's map directory and returns the resulting .smap path to the caller in
 * the "string" extra. onCreate shows the idle dialog, and createDialog builds one AlertDialog per
 * state constant, repointing the shared view fields each time. startImport branches on mode. Modes
 * 0 and 1 take a tile folder, fill a 19-slot parameter array from tilemapresource.xml or by
 * scanning the zoom/x/y folders, and write it as XML through writeMapXml. Mode 2 copies an
 * existing .smap file and its tile folder, and mode 3 hands an archive to a background thread. The
 * fields mode, pendingName and resultPath carry state between these steps and the helper listeners
 * and threads.
 */
package ru.zalritia.android.geocam.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.maps.MapInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.zalritia.android.geocam.App;
import ru.zalritia.android.geocam.ArrayIds;
import ru.zalritia.android.geocam.ViewIds;
import ru.zalritia.android.geocam.LayoutIds;
import ru.zalritia.android.geocam.StringIds;
import ru.zalritia.android.geocam.coords.ExtensionFilter;
import ru.zalritia.android.geocam.coords.FileUtils;

public class ImportMapActivity extends Activity {
	/**
	 * Picks the startImport branch: 0 and 1 for tile folders, 2 for an existing map file, 3 for an
	 * archive. It is also the initial spinner position, and a value of 1 makes writeMapXml emit
	 * "tms". startImport forces it to 1 when tilemapresource.xml is read.
	 */
	int mode;
	/**
	 * Path of the written or chosen .smap file, returned in the "string" extra. It stays null when
	 * writeMapXml fails after startImport has cleared it.
	 */
	String resultPath;
	/**
	 * Holds the archive path in mode 3 or the copy source after copyToStorage. The confirm and
	 * progress messages show it, and deleteImportedMap treats it as the map folder.
	 */
	String pendingName;
	
	/**
	 * These are constant variables, which lets createDialog use them as switch case labels.
	 */
	final int stateIdle = 0;
	private final int stateCopying = 1;
	final int stateConfirm = 2;
	private final int stateImporting = 3;
	private final int stateUnpacking = 4;
	
	/**
	 * Reassigned by every createDialog call, so they always refer to the views of the most
	 * recently built dialog.
	 */
	private Button actionButton;
	private TextView messageView;
	private ProgressBar progressBar;
	EditText nameInput;
	
	static int dialogCounter = 1;
	/**
	 * First zoom level listed in tilemapresource.xml; set by readTilemapMetadata.
	 */
	private int firstLevel = 0;
	
	/**
	 * new BigDecimal(double) uses the exact binary value before rounding half-up to three places.
	 * For example, 0.0625 is exact in binary, so it becomes 0.063.
	 */
	private static double roundThreeDecimals(double d) {
		return new BigDecimal(d).setScale(3, RoundingMode.HALF_UP).doubleValue();
	}
	
	/**
	 * Every state inflates the same layout, though the confirm state never attaches it. The dialog
	 * is only built, never shown, so the caller must show it or pass it to a thread. An unknown
	 * state returns null. The progress states hide the input, label, hint and browse button and
	 * make the dialog non-cancelable, so the back key cannot dismiss it while a worker runs.
	 */
	Dialog createDialog(final int state) {
		
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutinflater.inflate(LayoutIds.importMap, null);
        TextView linkView;
        
        switch (state) {
		case stateIdle:
			nameInput = (EditText) view.findViewById(ViewIds.pathEdit);
			messageView = (TextView) view.findViewById(ViewIds.messageText);
			progressBar = (ProgressBar) view.findViewById(ViewIds.progress);
			// The idle form starts with only the path input, hint, spinner and browse button
			// visible.
			messageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			
			linkView = (TextView) view.findViewById(ViewIds.hintText);
			linkView.setVisibility(View.VISIBLE);
			
			Spinner spinnerView = (Spinner) view.findViewById(ViewIds.tileSystemSpinner);
			spinnerView.setVisibility(View.VISIBLE);
			
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					this, 
					android.R.layout.simple_spinner_item, 
					getResources().getStringArray(ArrayIds.tileSystems));
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerView.setAdapter(spinnerAdapter);
			spinnerView.setPromptId(StringIds.tileSystemPrompt);
			// The spinner is preset from mode, so mode must be a valid index into the tileSystems
			// array when the idle dialog is built.
			spinnerView.setSelection(mode);
			spinnerView.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		
			actionButton = (Button) view.findViewById(ViewIds.browseButton);
			actionButton.setOnClickListener(new ChooseFileClickListener(this));
	        
			builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.importMapTitle)
			.setView(view)
	        .setPositiveButton(android.R.string.ok, new ImportOkListener(this))
	        .setOnCancelListener(new ImportCancelListener(this));
			
			dialog = builder.create();
			break;
		case stateCopying:
			
			linkView = (TextView) view.findViewById(ViewIds.pathLabel);
			linkView.setVisibility(View.GONE);
			linkView = (TextView) view.findViewById(ViewIds.hintText);
			linkView.setVisibility(View.GONE);
			
			messageView = (TextView) view.findViewById(ViewIds.messageText);
			progressBar = (ProgressBar) view.findViewById(ViewIds.progress);
			nameInput = (EditText) view.findViewById(ViewIds.pathEdit);
			actionButton = (Button) view.findViewById(ViewIds.browseButton);
			
			messageView.setText(getString(StringIds.copyingMap));
			nameInput.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			
			builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.importMapTitle)
			.setView(view)
			.setCancelable(false);
			
			dialog = builder.create();
			break;
		// The question is built from pendingName at creation time, so pendingName must already be
		// set. OK goes to the retry listener and No goes to the dismiss listener.
		case stateConfirm:
	        builder = new AlertDialog.Builder(this);
	        builder.setTitle(StringIds.importMapTitle)
	                .setMessage(getString(StringIds.confirmQuestion) + pendingName + "?")
	                .setPositiveButton(android.R.string.ok, new ImportRetryListener(this))
	                .setNegativeButton(android.R.string.no, new ImportDismissListener(this))
	                .setCancelable(false);
	        
	        dialog = builder.create();
			break;
			
		case stateImporting:
			linkView = (TextView) view.findViewById(ViewIds.pathLabel);
			linkView.setVisibility(View.GONE);
			linkView = (TextView) view.findViewById(ViewIds.hintText);
			linkView.setVisibility(View.GONE);
			
			messageView = (TextView) view.findViewById(ViewIds.messageText);
			progressBar = (ProgressBar) view.findViewById(ViewIds.progress);
			nameInput = (EditText) view.findViewById(ViewIds.pathEdit);
			actionButton = (Button) view.findViewById(ViewIds.browseButton);
			
			messageView.setText(getString(StringIds.importingMap) + pendingName);
			nameInput.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			
			builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.importMapTitle)
			.setView(view)
			.setCancelable(false);
			
			dialog = builder.create();
			break;
		case stateUnpacking:
			linkView = (TextView) view.findViewById(ViewIds.pathLabel);
			linkView.setVisibility(View.GONE);
			linkView = (TextView) view.findViewById(ViewIds.hintText);
			linkView.setVisibility(View.GONE);
			
			messageView = (TextView) view.findViewById(ViewIds.messageText);
			progressBar = (ProgressBar) view.findViewById(ViewIds.progress);
			nameInput = (EditText) view.findViewById(ViewIds.pathEdit);
			actionButton = (Button) view.findViewById(ViewIds.browseButton);
			
			messageView.setText(getString(StringIds.processingMap) + " " + pendingName);
			nameInput.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			
			builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.importMapTitle)
			.setView(view)
			.setCancelable(false);
			
			dialog = builder.create();
			break;
		default:
			break;
		}
        return dialog;
	}
	
	/**
	 * Slot layout of mapInfo: 0 name, 1 description, 2 projection, 3 radius or ellipsoid value, 4
	 * radius flag, 5 levels count, 6 tiles path, 7 and 8 tile pixel size, 9 image extension, 10
	 * and 11 center latitude and longitude, 12 and 13 base tile size, 14 to 17 bounding box, 18
	 * optional level delta. The array needs at least 19 slots, and slot 4 must be non-null. Any
	 * parser, transformer or I/O exception is printed and leaves resultPath untouched.
	 */
	private void writeMapXml(String[] mapInfo) {
        
        try {

        	DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        	DocumentBuilder docBuilder;
			docBuilder = docFactory.newDocumentBuilder();
 
        	Document doc = docBuilder.newDocument();
        
        	Element rootElement = doc.createElement("Map");
        	doc.appendChild(rootElement);
        	Element mapName = doc.createElement("Name");
        	rootElement.appendChild(mapName);
        	mapName.appendChild(doc.createTextNode(mapInfo[0]));
        
        	Element mapDesc = doc.createElement("Description");
        	rootElement.appendChild(mapDesc);
        	mapDesc.appendChild(doc.createTextNode(mapInfo[1]));
        
        	Element mapAuthor = doc.createElement("Author");
        	rootElement.appendChild(mapAuthor);
        	mapAuthor.appendChild(doc.createTextNode(getString(StringIds.mapAuthor)));
        
        
        	// Both formats use the default locale and time zone and are joined with "T" into
        	// yyyy-MM-ddTHH:mm:ss. The same value fills the create, modify and dating elements.
        	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        	SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        	Date now = new Date();
        	String strDate = sdfDate.format(now);
        	String strTime = sdfTime.format(now);
        	StringBuilder builder = new StringBuilder().append(strDate);
        	builder.append("T");
        	builder.append(strTime);
        
        	Element dateCreate = doc.createElement("DateTimeCreate");
        	rootElement.appendChild(dateCreate);
        	dateCreate.appendChild(doc.createTextNode(builder.toString()));
        
        	Element dateModify = doc.createElement("DateTimeModify");
        	rootElement.appendChild(dateModify);
        	dateModify.appendChild(doc.createTextNode(builder.toString()));
        
        	Element mapDate = doc.createElement("DatingMap");
        	rootElement.appendChild(mapDate);
        	mapDate.appendChild(doc.createTextNode(builder.toString()));
        
        	Element proj = doc.createElement("Projection");
        	rootElement.appendChild(proj);
        	proj.appendChild(doc.createTextNode(mapInfo[2]));
        
        	// A flag of "1" writes the value as EarthRadius; any other flag writes it as Ellips.
        	if (mapInfo[4].equals("1")) {
        		Element erad = doc.createElement("EarthRadius");
        		rootElement.appendChild(erad);
        		erad.appendChild(doc.createTextNode(mapInfo[3]));
        	} else {
        		Element erad = doc.createElement("Ellips");
        		rootElement.appendChild(erad);
        		erad.appendChild(doc.createTextNode(mapInfo[3]));
        	}

        	// Each parent tile is declared to split into 2 columns by 2 rows.
        	Element countChildCol = doc.createElement("CountChildInParentCol");
        	rootElement.appendChild(countChildCol);
        	countChildCol.appendChild(doc.createTextNode("2"));
        
        	Element countChildRow = doc.createElement("CountChildInParentRow");
        	rootElement.appendChild(countChildRow);
        	countChildRow.appendChild(doc.createTextNode("2"));
        
        	Element levelsCount = doc.createElement("LevelsCount");
        	rootElement.appendChild(levelsCount);
        	levelsCount.appendChild(doc.createTextNode(mapInfo[5]));
        
        	Element tilesPath = doc.createElement("TilesPath");
        	rootElement.appendChild(tilesPath);
        	tilesPath.appendChild(doc.createTextNode(mapInfo[6]));

        	Element tileDimensions = doc.createElement("TileSizePixels");
        	tileDimensions.setAttribute("width", mapInfo[7]);
        	tileDimensions.setAttribute("height", mapInfo[8]);
        	rootElement.appendChild(tileDimensions);
        
        	Element tileExt = doc.createElement("TileImageType");
        	rootElement.appendChild(tileExt);
        	tileExt.appendChild(doc.createTextNode(mapInfo[9]));
        
        	Element baseTile = doc.createElement("BaseTile");
        	baseTile.setAttribute("width", mapInfo[12]);
        	baseTile.setAttribute("height", mapInfo[13]);
        	baseTile.setAttribute("center_latitude", mapInfo[10]);
        	baseTile.setAttribute("center_longitude", mapInfo[11]);
        	rootElement.appendChild(baseTile);
        
        	Element bounds = doc.createElement("BoundingBox");
        	bounds.setAttribute("topleft_latitude", mapInfo[14]);
        	bounds.setAttribute("topleft_longitude", mapInfo[15]);
        	bounds.setAttribute("bottomright_latitude", mapInfo[16]);
        	bounds.setAttribute("bottomright_longitude", mapInfo[17]);
        	rootElement.appendChild(bounds);
        
        	Element levelDelta = doc.createElement("LevelDelta");
        	rootElement.appendChild(levelDelta);
        	
        	// Only the folder scan with levels above 21 fills slot 18. Every other path reaches
        	// here with null and writes "0".
        	if (mapInfo[18] != null) {
        		levelDelta.appendChild(doc.createTextNode(mapInfo[18]));
        	} else {
        		levelDelta.appendChild(doc.createTextNode("0"));
        	}
        	
        	Element tileSystem = doc.createElement("TileSystem");
        	rootElement.appendChild(tileSystem);
        	// The spinner-selected or forced mode 1 produces "tms"; modes 0, 2 and 3 produce
        	// "osm".
        	if (mode == 1) {
        		tileSystem.appendChild(doc.createTextNode("tms"));
        	} else {
        		tileSystem.appendChild(doc.createTextNode("osm"));
        	}

        	// Serializes the DOM into a string in memory with indentation and an XML 1.0, UTF-8
        	// declaration before any file is opened.
        	Transformer transformer = TransformerFactory.newInstance().newTransformer();
        
        	Properties outFormat = new Properties();
        	outFormat.setProperty(OutputKeys.INDENT, "yes");
        	outFormat.setProperty(OutputKeys.METHOD, "xml");
        	outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        	outFormat.setProperty(OutputKeys.VERSION, "1.0");
        	outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");
       
        	transformer.setOutputProperties(outFormat);

        	DOMSource domSource = new DOMSource(doc);

        	StringWriter sw = new StringWriter();

        	StreamResult result = new StreamResult(sw);
 
        	transformer.transform(domSource, result);
        	
        	// The name is tried first, then numbered suffixes until a file is free. With a base of
        	// Alps where Alps.smap and Alps_1.smap exist, the loop ends at Alps_2.smap, with i at
        	// 3.
        	File resultFile = new File(App.getSmapDir(), mapInfo[0] + ".smap");
        	int i = 1;
        	String originalName = FileUtils.stripExtension(resultFile.getName());
        	while (resultFile.exists()) {
        		resultFile = new File(App.getSmapDir(), originalName + "_" + i + ".smap");
        		i++;
        	}
        			
        	FileOutputStream mapOutXml = new FileOutputStream(resultFile);
        
        	byte[] mapXmlStr = sw.toString().getBytes();	
        	mapOutXml.write(mapXmlStr);
        	mapOutXml.close();
        
        	// Set only after the write and close succeed, so a failure anywhere above leaves the
        	// previous value in place.
        	resultPath = resultFile.getPath();
        	
        	return;
        
        } catch (ParserConfigurationException e) {
        	e.printStackTrace();
        } catch (TransformerConfigurationException e) {
        	e.printStackTrace();
        } catch (TransformerException e) {
	        e.printStackTrace();
        } catch (FileNotFoundException e) {
	        e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//returns column and row ranges of the tiles at the given zoom level
	private static int[] readTileRange(int zoomLevel, String tilesPath, String tileExt) {
		
		int[] result = new int[6];
		
		File dir = new File(tilesPath, Integer.toString(zoomLevel));
		int numResults = 0;
		if (dir.exists()) {
			FileUtils fu = new FileUtils();
			List<File> dirFiles = fu.listSorted(dir, (FilenameFilter) null);
			if (dirFiles != null && dirFiles.size() > 0) {
				int numDirs = dirFiles.size();
				//count the leading entries that are folders
				for (numResults = 0; numResults < numDirs; numResults++) {
					if (!new File(dir, dirFiles.get(numResults).getName()).isDirectory()) {
						break;
					}
				}
				// Relies on the sorted listing putting the numeric column folders first;
				// numResults is the length of that leading folder run.
				result[0] = Integer.parseInt(dirFiles.get(0).getName());
				result[1] = Integer.parseInt(dirFiles.get(numResults - 1).getName());
				result[4] = result[1] - result[0] + 1;
				
				FilenameFilter filter = ExtensionFilter.forExtensions(new String[]{tileExt});
				List<File> filesInDir = fu.listSorted(new File(dir, dirFiles.get(0).getName()), filter);
				if (filesInDir != null && filesInDir.size() > 0) {
					String firstName = filesInDir.get(0).getName();
					// The row number is the name up to the first dot, so "25.png" yields 25.
					result[2] = Integer.parseInt(firstName.substring(0, firstName.indexOf(".")));
					String lastName = filesInDir.get(filesInDir.size() - 1).getName();
					result[3] = Integer.parseInt(lastName.substring(0, lastName.indexOf(".")));
					result[5] = result[3] - result[2] + 1;
				}
			}
		}
		return result;
	}
	
	//reads map parameters from a tilemapresource.xml file
	private String[] readTilemapMetadata(File tilemapFile) {
		
		String[] resultParams = new String[19];
		
		try {
			Document doc = parseXml(tilemapFile);
			
			Node item;
			
			Node name = doc.getElementsByTagName("Title").item(0);
			resultParams[0] = FileUtils.stripExtension(name.getTextContent());
			resultParams[1] = "Created Map Tiler";
			
			NamedNodeMap tileFormatAttr;
			NodeList tileFormat = doc.getElementsByTagName("TileFormat");
			if (tileFormat.getLength() > 0) {
				item = tileFormat.item(0);
				tileFormatAttr = item.getAttributes();
				resultParams[7] = tileFormatAttr.getNamedItem("width").getNodeValue();
				resultParams[8] = tileFormatAttr.getNamedItem("height").getNodeValue();
				resultParams[9] = tileFormatAttr.getNamedItem("extension").getNodeValue();
			}
			
			Node tileSets;
			NodeList tileSetsList = doc.getElementsByTagName("TileSets");
			if (tileSetsList.getLength() > 0) {
				tileSets = tileSetsList.item(0);
				resultParams[2] = tileSets.getAttributes().getNamedItem("profile").getNodeValue();
			}
			// Projection and radius settings are fixed for this source. A slot 4 value of "1"
			// makes writeMapXml emit EarthRadius.
			resultParams[2] = "merc";
			resultParams[3] = "6372798.2"; //Earth radius
			resultParams[4] = "1";
			
			NodeList tileSet = doc.getElementsByTagName("TileSet");
			int numNodes = tileSet.getLength();
			int lastZoom = 0;
			if (numNodes > 0) {
				Node zoom = tileSet.item(numNodes - 1);
				resultParams[5] = zoom.getAttributes().getNamedItem("href").getNodeValue();
				// Levels count comes from the href of the last TileSet and firstLevel from the
				// first. With hrefs "0" to "15", slot 5 becomes "15", lastZoom 15 and firstLevel
				// 0, assuming the sets are listed in ascending order.
				lastZoom = Integer.parseInt(resultParams[5]);
				firstLevel = Integer.parseInt(tileSet.item(0).getAttributes().getNamedItem("href").getNodeValue());
			}
			
			resultParams[6] = resultParams[0];
				
			NamedNodeMap bBoxAttr;
			NodeList bBox = doc.getElementsByTagName("BoundingBox");
			if (bBox.getLength() > 0) {
				item = bBox.item(0);
				bBoxAttr = item.getAttributes();
				// Only above level 21 are the file's box attributes used; otherwise fixed global
				// extents are written. startImport discards metadata above 21 anyway and falls
				// back to the folder scan.
				if (lastZoom > 21) {
					resultParams[14] = bBoxAttr.getNamedItem("maxx").getNodeValue();
					resultParams[15] = bBoxAttr.getNamedItem("miny").getNodeValue();
					resultParams[16] = bBoxAttr.getNamedItem("minx").getNodeValue();
					resultParams[17] = bBoxAttr.getNamedItem("maxy").getNodeValue();
				} else {
					resultParams[14] = "85.05112878";
					resultParams[15] = "-180";
					resultParams[16] = "-85.05112878";
					resultParams[17] = "180";
				}
			}
			// The center is the midpoint of the box. The global extents give (85.05112878 +
			// -85.05112878) / 2 = 0.0 and (-180 + 180) / 2 = 0.0.
			resultParams[10] = Double.toString((Double.parseDouble(resultParams[14]) + Double.parseDouble(resultParams[16])) / 2.0);
			resultParams[11] = Double.toString((Double.parseDouble(resultParams[15]) + Double.parseDouble(resultParams[17])) / 2.0);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			resultParams = null;
		} catch (IOException e) {
			e.printStackTrace();
			resultParams = null;
		} catch (Exception e) {
			e.printStackTrace();
			resultParams = null;
		}
		return resultParams;
	}
	
	/**
	 * Turns on DOCTYPE rejection when the parser supports that feature and carries on without it
	 * otherwise. The stream is closed in finally whether parse succeeds or throws.
	 */
	private static Document parseXml(File file) 
			throws IOException, ParserConfigurationException, SAXException {
		
		Document doc = null;
		DocumentBuilderFactory docFactory = 
				DocumentBuilderFactory.newInstance();
		try {
			docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
		DocumentBuilder docBuilder = 
				docFactory.newDocumentBuilder();
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			doc = docBuilder.parse(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return doc;
	}
	
	//shows the import progress dialog and starts the import thread
	void startImportThread() {
		Dialog dialog = createDialog(stateImporting);
		new ImportThread(this, dialog).start();
	}
	
	//removes the map folder and its .smap file
	void deleteImportedMap() {
		File mapDir = new File(pendingName);
		FileUtils.deleteRecursively(mapDir);
		File mapFile = new File(mapDir.getPath() + ".smap");
		if (mapFile.exists()) {
			mapFile.delete();
		}
	}
	
	public final void startImport(String path) {
        Dialog dialog;  
        String name;
        switch (mode) {
		case 0:
		case 1:
	        // Modes 0 and 1 share this path. A readable tilemapresource.xml switches mode to 1,
	        // which later selects the flipped-row bounding box and the "tms" tile system.
	        File tilemapMetaXml = new File(path, "tilemapresource.xml");
	        String[] mapInfo = null;
	        if (tilemapMetaXml.exists()) {	
				mapInfo = readTilemapMetadata(tilemapMetaXml);
				if (mapInfo != null) {
					mapInfo[6] = path;
					mode = 1;
					//mapInfo[14], [15], [16], [17] are the bounding box borders
					if (Integer.parseInt(mapInfo[5]) > 21) {
						mapInfo = null;
					} else { 
						mapInfo[12] = Double.toString(4.0041472015E07); //tile width
						mapInfo[13] = Double.toString(4.0041472015E07); //tile height
					}
				}
			} 
	        // Folder scan for a path/zoom/x/y.ext layout. The name comes from the folder, and
	        // tiles default to 256 by 256 pixels.
	        if (mapInfo == null) {
		        mapInfo = new String[19];
		        File tilesDir = new File(path);	        
				mapInfo[0] = tilesDir.getName();
				mapInfo[1] = "map from tiles";
				mapInfo[7] = "256";
				mapInfo[8] = "256";
				
		        String[] zoomDirs = tilesDir.list();
		        int lastZoom = 0;
		        int firstZoom = -1;
		        if (zoomDirs != null) {
			        int numZoomDirs = zoomDirs.length;
			        for (int i = 0; i < numZoomDirs; i++) {
			        	File zoomDir = new File(tilesDir, zoomDirs[i]);
			        	if (zoomDir.isDirectory()) {
			        		String[] xDirs = zoomDir.list();
			        		// The extension is sniffed only while slot 9 is empty, so once a zoom
			        		// folder sets it, later zoom folders skip the inner scan.
			        		if (mapInfo[9] == null || mapInfo[9].length() == 0) {
				        		if (xDirs != null) {
				        			for (int ii = 0, lenth = xDirs.length; ii < lenth; ii++) {
				        				File xDir = new File(zoomDir, xDirs[ii]);
				        				if (xDir.isDirectory()) {
				        					String[] yDirs = xDir.list();
				        					if (yDirs != null) {
				        						for (int iii = 0, len = yDirs.length; iii < len; iii++) {
				        							File yFile = new File(xDir, yDirs[iii]);
				        							if (yFile.isFile()) {
				        								String fileName = yFile.getName();
				        								int dotPos = fileName.indexOf(".");
				        								if (dotPos > 0) {
				        									// The extension is everything after the first dot.
				        									// "12.png" gives "png", and "12.png.aux" gives
				        									// "png.aux", which is kept because it contains png.
				        									// Each later file in the same folder can still
				        									// replace it.
				        									mapInfo[9] = fileName.substring(dotPos + 1);
				        									if (mapInfo[9].contains("png") || mapInfo[9].contains("jpg")) {
				        										len = yDirs.length;
				        									} else {
					        									mapInfo[9] = null;
				        									}
				        								}
				        							}
				        						}
				        					}
				        				}
				        			}
				        		}
			        		}
			        		// firstZoom is the first numeric folder in listing order and lastZoom
			        		// is the largest. Folders "3", "5", "4" give 3 and 5. A non-numeric
			        		// folder name resets firstZoom to 0.
			        		try {
					        	int curZoom = Integer.parseInt(zoomDirs[i]);
					        	if (firstZoom < 0) {
					        		firstZoom = curZoom;
					        	}
					        	lastZoom = curZoom > lastZoom ? curZoom : lastZoom;
			        		} catch (NumberFormatException e) {
			        			firstZoom = 0;
			        		}
			        	}
			        }
		        } else {
					// An unreadable folder, or a scan that kept no png or jpg extension, falls
					// back to "png".
					mapInfo[9] = "png";
		        }
				if (mapInfo[9] == null) {
					mapInfo[9] = "png";
				}
				
		        new File(path, Integer.toString(firstZoom));
	        	boolean bBoxRead = false;
		        try {
		        	// range is the number of tiles per side at firstZoom; level 3 gives 8. Raising
		        	// the last column and row moves them to the tile's far edge unless they are
		        	// already at range.
		        	int[] t = readTileRange(firstZoom, path, mapInfo[9]);
			        double range = Math.pow(2.0, firstZoom);
			        
			        if (t[3] < range) {
			        	t[3]++;
			        }
			        if (t[1] < range) {
			        	t[1]++;
			        }
			        
			        // Mode 1 flips row numbers against range. For example, with range 8, row 2
			        // becomes 6.
			        if (mode == 1) {
			        	t[3] = (int) (range - t[3]);
			        	t[2] = (int) (range - t[2]);
			        }
		        	// Converts tile column and row to degrees. At firstZoom 1 (range 2), column 0
		        	// gives -180 and row 1 gives atan(sinh(0)) = 0 degrees latitude.
		        	double lon = 360 * t[0] / range - 180;
		        	double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * t[2] / range)));
		        	// Because mode 1 flips rows, its first latitude goes to slot 16 and its second
		        	// to slot 14; mode 0 uses the opposite slots.
		        	if (mode == 1) {
			        	mapInfo[16] = Double.toString(lat);
		        	} else {
		        		mapInfo[14] = Double.toString(lat);
		        	}
		        	mapInfo[15] = Double.toString(lon);
		        	lon = 360 * t[1] / range - 180;
		        	lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * t[3] / range))); 
		        	if (mode == 1) {
		        		mapInfo[14] = Double.toString(lat);
		        	} else {
			        	mapInfo[16] = Double.toString(lat);
		        	}
		        	mapInfo[17] = Double.toString(lon);
		        	bBoxRead = true;
		        	// Above level 21, the level delta comes from the larger of the column and row
		        	// counts. The center is the midpoint of the tile range, the levels count drops
		        	// by the delta, and the base tile size is the constant divided by 2^delta. A
		        	// delta of 2 divides it by 4.
		        	if (lastZoom > 21) {
		        		//compute level delta from the larger tile range
		        		int ladjust = t[4] > t[5] ? t[4] : t[5];
	        			int levelDelta = firstZoom - MapXmlParser.countHalvings(ladjust);
			        	mapInfo[18] = Integer.toString(levelDelta);
		        		
		        		//compute mid lat, lon [10], [11]
		        		double xCoord = t[0] + (t[1] - t[0]) / 2.0;
		        		double yCoord = t[2] + (t[3] - t[2]) / 2.0;
			        	lon = 360.0 * xCoord / range - 180.0;
			        	lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2.0 * Math.PI * yCoord / range)));
			        	mapInfo[10] = Double.toString(lat); 
			        	mapInfo[11] = Double.toString(lon);
		        			        		
			        	mapInfo[5] = Integer.toString(lastZoom - levelDelta); // lastZoom
			    		
			        	//compute and fill in tile size
			    		double res = 4.0041472015E07 / Math.pow(2, levelDelta);
			    		
						mapInfo[12] = Double.toString(roundThreeDecimals(res)); //tile width
						mapInfo[13] = Double.toString(roundThreeDecimals(res)); //tile height
		        	} else {
		        		//fill in dummy center coordinates
		        		mapInfo[10] = "0.0"; 
		        		mapInfo[11] = "0.0";
		        		mapInfo[5] = Integer.toString(lastZoom); // lastZoom
		        		
		        		mapInfo[12] = Double.toString(4.0041472015E07); //tile width
						mapInfo[13] = Double.toString(4.0041472015E07); //tile height		
		        	}
	        	} catch (NumberFormatException e) {
	        		mapInfo[5] = Integer.toString(lastZoom);
	        	}
		        // These slots are set after the scan regardless of its outcome, and slot 6 becomes
		        // the source folder path.
		        mapInfo[2] = "merc";
		        mapInfo[3] = "6372798.2"; //Earth radius
		        mapInfo[4] = "1";
		        mapInfo[6] = path;
				if (!bBoxRead) {
					//set to global area
					mapInfo[14] = "85.05112878";
					mapInfo[15] = "-180";
					mapInfo[16] = "-85.05112878";
					mapInfo[17] = "180";
				}
			}
			// writeMapXml sets resultPath; if writing fails, resultPath stays null and the
			// caller reports the import as failed.
			resultPath = null;
			writeMapXml(mapInfo);
			File tileMapDir = new File(path);
			name = tileMapDir.getName();
			// The result is delivered in this branch with no dialog or thread, as RESULT_OK,
			// whether or not writeMapXml produced a file.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("string", resultPath);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			break;
		// In mode 2, path is a .smap file. A file outside the map directory, compared as path
		// strings, is copied on the UI thread and parsed to find its tile folder, which CopyThread
		// then copies. A file already in the map directory is returned as is.
		case 2:
			resultPath = path;
			File mapFile = new File(path);
			String mapsDir = mapFile.getParent();
			File defMapDir = new File(App.getSmapDir());
			if (!mapsDir.equals(defMapDir.getPath())) {
				//copy map
				FileUtils.copyFile(mapFile, new File(App.getSmapDir(), mapFile.getName()));
				MapInfo currentMap = MapXmlParser.parse(path);
				// The tile folder is resolved relative to the source map's folder, and its bare
				// name is the destination folder name.
				String srcPath = new File(mapsDir, currentMap.tileDir).getPath();
				name = currentMap.tileDir;
                dialog = createDialog(stateCopying);
                if (dialog != null) {
                	CopyThread copyThread = new CopyThread(this, srcPath, name, dialog);
                	copyThread.start();
                }
			} else {
				Intent pathIntent = new Intent();
				pathIntent.putExtra("string", resultPath);
				setResult(Activity.RESULT_OK, pathIntent);
				finish();
			}
			break;
		case 3:
			// Must be set before createDialog, because the unpacking message is built from it.
			pendingName = path;
	        dialog = createDialog(stateUnpacking);
	        if (dialog != null) {
	        	UnzipThread unzipThread = new UnzipThread(this, path, dialog);
	        	unzipThread.start();
	        }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the folder into the map directory under name. pendingName is updated only when the
	 * copy succeeds; failures are printed.
	 */
	public final void copyToStorage(String path, String name) {
		try {
			FileUtils.copyRecursively(new File(path), new File(App.getSmapDir(), name));
			pendingName = path;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == Activity.RESULT_OK) {
	        String path = data.getStringExtra("string");
	        if (nameInput != null) {
	        	nameInput.setText(path);
	        }
	    }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Dialog dialog;
		dialog = createDialog(stateIdle);
		dialog.show();
	}
	
}
