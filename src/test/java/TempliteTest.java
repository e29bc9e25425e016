/*
 * Tests a GATE processing resource, Templite, that reads a field list from
 * Rules_Words/<rules>/fields.ini under a working folder, runs each field's grammar and writes the
 * matches to a file. setUp starts GATE once, loads a tokeniser and writes two shared grammars.
 * create builds a Templite over that folder, and run passes texts through the tokeniser, then the
 * Templite, and reads the output back. Tests share the static folder and tokeniser, so each writes
 * its own rules subfolder.
 */
import gate.Corpus;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;
import gate.ProcessingResource;
import gate.creole.Plugin;
import gate.creole.SerialAnalyserController;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class TempliteTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File dir;
	static ProcessingResource tokeniser;

	/**
	 * Tags an upper-initial token followed by "Smith" as Person; appelt control keeps one match
	 * per start.
	 */
	static final String NAME = "Phase: Name\nInput: Token\nOptions: control = appelt\n"
		+ "Rule: Name\n({Token.orth == upperInitial}{Token.string == \"Smith\"}):n --> :n.Person = {}\n";
	static final String PLACE = "Phase: Place\nInput: Token\nOptions: control = appelt\n"
		+ "Rule: Place\n({Token.string == \"New\"}{Token.string == \"York\"} | {Token.string == \"Paris\"}):p"
		+ " --> :p.Location = {}\n";

	@BeforeClass
	public static void setUp() throws Exception {
		// Set before Gate.init so GATE starts without reading or writing user configuration.
		Gate.runInSandbox(true);
		Gate.init();
		// Makes the built Templite class creatable by name in create.
		Gate.getCreoleRegister().registerPlugin(
			new Plugin.Directory(new File("target/classes").toURI().toURL()));
		tokeniser = (ProcessingResource)
			Factory.createResource("gate.creole.tokeniser.DefaultTokeniser");
		dir = tmp.getRoot();
		write("Rules_Words/name.jape", NAME);
		write("Rules_Words/place.jape", PLACE);
	}

	static void write(String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static Templite create(String rules) throws Exception {
		FeatureMap params = Factory.newFeatureMap();
		// currentrules picks the Rules_Words subfolder whose fields.ini is read.
		params.put("workingdir", dir.toURI().toURL());
		params.put("currentrules", rules);
		return (Templite) Factory.createResource("Templite", params);
	}

	// runs an English tokeniser then t in a corpus pipeline over the texts; returns the output file
	static String run(Templite t, String... texts) throws Exception {
		SerialAnalyserController pipeline = (SerialAnalyserController)
			Factory.createResource("gate.creole.SerialAnalyserController");
		pipeline.add(tokeniser);
		pipeline.add(t);
		Corpus corpus = Factory.newCorpus("corpus");
		for (String text : texts)
			corpus.add(Factory.newDocument(text));
		pipeline.setCorpus(corpus);
		File out = new File(dir, "out.txt");
		// Set on each run; every run overwrites the same out.txt.
		t.setParameterValue("outputfile", "file:" + out);
		pipeline.execute();
		return new String(Files.readAllBytes(out.toPath()), "UTF-8");
	}

	@Test
	public void createdByGateReadsTheFieldList() throws Exception {
		// Each line holds field name, annotation type and grammar file; the blank line and double
		// space still give two fields.
		write("Rules_Words/Test/fields.ini", "Name  Person name.jape\n\nPlace Location place.jape\n");
		Templite t = create("Test");
		assertEquals(dir.toURI().toURL(), t.getParameterValue("workingdir"));
		assertEquals(2, t.m_Al_Fields.size());
		Field place = (Field) t.m_Al_Fields.get(1);
		assertEquals("Place", place.FieldName);
		assertEquals("Location", place.AnnotType);
		assertEquals(new File(dir, "Rules_Words/place.jape").toURI().toURL(), place.JapeUrl);
	}

	@Test
	public void pipelineWritesEveryFieldWithTheLastDocumentsValues() throws Exception {
		write("Rules_Words/Job/fields.ini", "Name Person name.jape\nPlace Location place.jape");
		// Only the last document's values appear: Anne Smith and Paris are absent, and the
		// "New\nYork" match is written as New_York.
		assertEquals("+ Name\n> John_Smith\n> Mary_Smith\n+ Place\n> New_York\n",
			run(create("Job"), "Anne Smith lives in Paris.", "John Smith and Mary Smith saw New\nYork."));
	}

	@Test
	public void fieldsWithAMissingOrBadGrammarAreWrittenEmpty() throws Exception {
		write("Rules_Words/bad.jape", "Phase: Bad\nRule: (");
		write("Rules_Words/Errors/fields.ini",
			"Gone Missing gone.jape\nBad Broken bad.jape\nName Person name.jape");
		// Gone has no grammar file and bad.jape fails to parse, yet both headers are still
		// written, and Name still matches.
		assertEquals("+ Gone\n+ Bad\n+ Name\n> John_Smith\n", run(create("Errors"), "John Smith"));
	}

	@Test
	public void eachResourceKeepsItsOwnFieldsAndReInitReadsThemAnew() throws Exception {
		write("Rules_Words/One/fields.ini", "Name Person name.jape");
		write("Rules_Words/Two/fields.ini", "Place Location place.jape");
		Templite one = create("One");
		Templite two = create("Two");
		String text = "John Smith saw Paris.";
		assertEquals("+ Name\n> John_Smith\n", run(one, text));
		assertEquals("+ Place\n> Paris\n", run(two, text));
		write("Rules_Words/One/fields.ini", "Place Location place.jape");
		// Rereads the rewritten fields.ini, so one now reports Place.
		one.reInit();
		assertEquals("+ Place\n> Paris\n", run(one, text));
	}

	@Test
	public void japeUrlResolvesANameBesideFieldOrLeavesNull() {
		Field field = new Field();
		// Resolves the name beside the Field class, or sets null when nothing is found.
		field.JapeUrl("creole.xml");
		assertTrue(field.JapeUrl.toString().endsWith("/creole.xml"));
		field.JapeUrl("missing.jape");
		assertNull(field.JapeUrl);
	}
}
