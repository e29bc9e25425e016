import gate.Annotation;
import gate.AnnotationSet;
import gate.ProcessingResource;
import gate.Resource;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.creole.ResourceInstantiationException;
import gate.jape.Batch;
import gate.jape.DefaultActionContext;
import gate.jape.JapeException;
import gate.util.Err;
import gate.util.InvalidOffsetException;
import gate.util.Out;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 *Use: This program is called by GATE. It takes annotations from a GATE document
 *and writes them to a text file: each field name followed by the
 *annotations found for it.
 */

public class Templite extends AbstractLanguageAnalyser implements ProcessingResource
{
	public String WORKING_DIR = "/home/sampleuser/AssistRQ/";
	public String Current_Rules = "Test";

	
	
	/**
	 * TEMP_DOCUMENT_PARAMETER_NAME: A constant used for accessing a GATE
	 * document as a parameter.
	 */
	public static final String TEMP_DOCUMENT_PARAMETER_NAME = "document";
	public Boolean DEBUG = new Boolean(true);
	public String debug = "false";
	public URL workingdir;
	public String inputfile;
	public String Input_File = "fields.ini";

	public String outputfile;
	public String Output_File = "temp.txt";

	// setters for the processing resource parameters

	public void setDebug(String debug) {
		// new Boolean(String) is true only for "true", ignoring case. Any other text turns debug
		// output off.
		this.DEBUG = new Boolean(debug);
	}
	public void setWorkingdir(URL workingdir) {
		this.workingdir = workingdir;
		WORKING_DIR = workingdir.getPath();
	}
	public void setInputfile(String inputfile) {
		this.Input_File = inputfile;
	}
	public void setOutputfile(String outputfile) {
		this.Output_File = outputfile;
	}
	public void setCurrentrules(String currentrules) {
		this.Current_Rules = currentrules;
	}

	// getters for the processing resource parameters
	
	public String getDebug() {
		return this.DEBUG.toString();
	}
	public URL getWorkingdir() {
		return workingdir;
	}
	public String getInputfile() {
		return this.Input_File;
	}
	public String getOutputfile() {
		return this.Output_File;
	}
	public String getCurrentrules() {
		return this.Current_Rules;
	}
	
	// the Field objects read from the input file

	protected ArrayList m_Al_Fields = new ArrayList();	
	Field[] m_A_Fields = new Field[100];
	Field m_Fields = new Field();
	
	//anotation data set of the document
	
	AnnotationSet m_NameAllAnnots = null;
	
	// output file writer

	FileWriter m_Output;

	/** Initialise this resource, and return it. */
	public Resource init() throws ResourceInstantiationException {
		fireStatusChanged("Loading "+Input_File+" file...");
		// Clearing m_Al_Fields keeps reInit from appending a second copy of the fields.
		m_Al_Fields.clear();
		FileInput();
		return super.init();
	}

	public void execute() throws ExecutionException {
		// The array is one slot longer than the list, so the slot after the last field is null.
		// The loops here and in MaxSize stop on that null.
		m_A_Fields = (Field[]) m_Al_Fields.toArray(new Field[m_Al_Fields.size() + 1]);
		if(DEBUG){
		Out.prln(this.document.getName());
		}
		for (int x = 0; m_A_Fields[x] != null; x++) {
			AnnotOut(x);
		}
		FileOutput();
		this.fireProcessFinished();
	}

	/** Reinitialise the processing resource */
	public void reInit() throws ResourceInstantiationException {
		init();
	}// reInit()

	public void RunJape(URL url) {
		if(DEBUG){
		Out.prln("Running Jape Grammer...");}
		if (url == null) {
			Out.prln("No file at location!!!!");
			return;
		}
		try {
			Batch batch = new Batch(url, "UTF-8");
			batch.setActionContext(new DefaultActionContext());
			batch.transduce(this.document);

		} catch (JapeException je) {
			if(DEBUG){
			je.printStackTrace(Err.getPrintWriter());
			Out.prln(url.toString()+ "\nThe Jape grammer is invalid!");}
			
			return;
		} catch (ExecutionException ee) {
			Out.prln("Some kind of Execution error in RunJape():"+ee);
			return;
		}
	if(DEBUG){
		Out.prln("Ran Successfully!!");}
	}

	public void AnnotOut(int x) throws ExecutionException {
		if(DEBUG){
		Out.prln("Reading Annotations for Type: "+ m_A_Fields[x].AnnotType);}
		
		this.fireStatusChanged(
			"Reading Annotations for Type: "
				+ m_A_Fields[x].AnnotType);
		this.fireStatusChanged(
			"Running Jape Grammar:" + m_A_Fields[x].JapeUrl);
		// RunJape returns without throwing on a null URL or a bad grammar. Annotations are still
		// read from whatever the document already holds.
		RunJape(m_A_Fields[x].JapeUrl);
		m_A_Fields[x].Words =
			GetAnnotations(m_A_Fields[x].AnnotType);
		if(DEBUG){
		ListIterator ItrNames = m_A_Fields[x].Words.listIterator();
		while (ItrNames.hasNext()) {

			Out.prln(
				m_A_Fields[x].AnnotType
					+ ": "
					+ ItrNames.next());
		}}

	}

	public void FileInput() throws ResourceInstantiationException {
		String Temp = "";
		StringBuffer inchar = new StringBuffer();
		int i = 0,  count = 0;
		FileReader Input = null;

		try {
			// The path is WORKING_DIR/Rules_Words/<Current_Rules>/<Input_File>. WORKING_DIR is
			// joined directly, so it must end with "/".
			Input = new FileReader(WORKING_DIR+ "Rules_Words/"+Current_Rules+"/"+Input_File);
		} catch (IOException ioe) {
			throw new ResourceInstantiationException("IO error:" + ioe);
		}

		// Each record is three tokens: field name, annotation type and grammar file. Spaces (32)
		// and newlines (10) both end a token, and a run of them counts as one, so line breaks do not
		// mark records. The record being read when read() returns -1 is still added unless it is
		// empty. For example, "Name Person name.jape" gives a
		// Field whose URL is "file:" + WORKING_DIR + "Rules_Words/name.jape".
		while (i != -1) {
			String FieldName = "", AnnotType = "", JapeUrl = "";
			for (int x = 0; x < 3; x++) { // need to read 3 items in the file
				while ((i != 32 && i != (-1) && i != 10) || (i != -1 && inchar.length() == 0)) {
					// read character by character until the read character
					// returns a -1 the end of the file, a space/blank 32 or a newline 10
					// after the token's first character
					try {
						i = Input.read();

					} catch (IOException ioe) {
						Out.prln("IO error:" + ioe);
					}

					if (i != -1 && i != 10 && i != 32) {
						inchar.append((char) i);
					}
				}
				Temp = inchar.toString();
				if (!Temp.equals("")) {
					switch (x) {
						case 0 :
							FieldName = Temp;
							if(DEBUG){
							Out.prln("first: " + Temp);}
							break;
						case 1 :
							AnnotType = Temp;
							if(DEBUG){
							Out.prln("Second: " + Temp);}
							break;
						case 2 :
							// The "file:" prefix lets Field's constructor parse this path as a
							// URL.
							JapeUrl = "file:" + WORKING_DIR +"Rules_Words/"
								+ Temp;
							if(DEBUG){
							Out.prln("Third: " + Temp);}
							break;
					}

					Temp = "";
					inchar.delete(0, inchar.length());
				}
			}
			if (!FieldName.equals(""))
				m_Al_Fields.add(
					new Field(FieldName, AnnotType, JapeUrl));
			this.fireProgressChanged(count*20);
			count++;
		}
		try {
			Input.close();

		} catch (IOException ioe) {
			Out.prln("IO error:" + ioe);
		}

	}

	//Writes each field name ("+ ") followed by its annotations ("> ")
	
	public void FileOutput() {
		this.fireStatusChanged("Outputting to the file");
		String Record = "I'm still Testing!!!!!!!";
		int x = 0, y = 0, max_Annots = 0;

		max_Annots = MaxSize();
		try {
			// This drops the five-character "file:" prefix, so the parameter is expected in that
			// form.
			m_Output = new FileWriter(Output_File.substring(5), false);
		} catch (IOException ioe) {
			Out.prln("IO error:" + ioe);
		}

		while (m_A_Fields[y] != null) {

			try {
				m_Output.write("+ " + m_A_Fields[y].FieldName + "\n");
			} catch (IOException ioe) {
				Out.prln("IO error:" + ioe);
			}

			// Every field is tried up to the longest list's size. Indices past a field's own list
			// throw IndexOutOfBounds, and nothing is written for them.
			while (x < max_Annots) {
				try {
				m_Output.write("> " + m_A_Fields[y].Words.get(x) + "\n");
				} catch(IndexOutOfBoundsException e){
					Record = Record +"N/A " ;
					}	catch (IOException ioe) {
						Out.prln("IO error:" + ioe);	}
					x++;
			}
			x = 0;
			this.fireProgressChanged(y*20);
			y++;
		}
		try {
			m_Output.close();
		} catch (IOException ioe) {
			Out.prln("IO error:" + ioe);
		}
	}

	public ArrayList GetAnnotations(String Type)
		throws ExecutionException {
		ArrayList Names = new ArrayList();
		
		m_NameAllAnnots = this.document.getAnnotations();
		AnnotationSet nameAnnots = m_NameAllAnnots.get(Type);
		String annotString = null;

		// With no annotations of this type, the field's header is written with no "> " lines.
		if (nameAnnots == null || nameAnnots.isEmpty()) {
			if(DEBUG){
			Out.prln("No annotations with type " + Type);}
			return Names;
		}

		Iterator iterNames = nameAnnots.iterator();
		Annotation nameAnnot = null;

		// for each annotation
		int count =0;
		while (iterNames.hasNext()) {
			nameAnnot = (Annotation) iterNames.next();

			try {
				annotString =
					this.document.getContent().getContent(
						nameAnnot.getStartNode().getOffset(),
						nameAnnot.getEndNode().getOffset())
						.toString();
			} catch (InvalidOffsetException ioe) {
				// A bad offset aborts the whole execute, not only this field.
				throw new ExecutionException(
					"Invalid offset of the annotation");
			}
			this.fireProgressChanged(count*20);
			count++;
			// Newlines become spaces, then spaces become underscores, so "New\nYork" is written as
			// "New_York" on one line.
			String temp = annotString.replace('\n',' ' );
			Names.add(temp.replace(' ','_'));
		}
		
		return Names;
	}

	/**
	 * This returns the largest Words list size, or 0 when there are no fields.
	 */
	public int MaxSize() {
		int max = 0;
		for (int y = 0; m_A_Fields[y] != null; y++) {

			if (max < m_A_Fields[y].Words.size()) {

				max = m_A_Fields[y].Words.size();
			}
		}
	return max;
	}
}
