/*
 * Scans every .java file under src/main/java for Messages.getString calls with a literal key, and
 * checks that the English and the German bundle both define each key. It then pins a few bundle
 * values that other code matches or builds on.
 */
package alc8500;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Job 16: every text the windows ask for is there, in English and in German */
class MessagesTest {

	static Properties bundle(String name) throws Exception {
		Properties p = new Properties();
		// Read through a UTF-8 Reader because Properties.load on a bare InputStream assumes ISO
		// 8859-1 and would misread the non-ASCII letters of a UTF-8 file.
		try (Reader in = new InputStreamReader(MessagesTest.class.getResourceAsStream("/" + name), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	static Set<String> keysInTheCode() throws Exception {
		// Only literal keys are found. Whitespace around the dot and the parenthesis is allowed,
		// so Messages . getString( "Main.8" yields Main.8, while keys built at run time are not
		// checked.
		Pattern call = Pattern.compile("Messages\\s*\\.\\s*getString\\s*\\(\\s*\"([^\"]+)\"");
		Set<String> keys = new TreeSet<String>();
		try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = call.matcher(Files.readString(f));
				while (m.find())
					keys.add(m.group(1));
			}
		}
		return keys;
	}

	@Test
	void everyKeyHasEnglishAndGermanText() throws Exception {
		Set<String> keys = keysInTheCode();
		// The walked path is relative to the working directory, so this count check fails when the
		// test does not run from the project root.
		assertTrue(keys.size() > 500);
		Properties english = bundle("messages.properties");
		Properties german = bundle("messages_de.properties");
		for (String key : keys) {
			assertNotNull(english.getProperty(key), key);
			assertNotNull(german.getProperty(key), key);
		}
		assertEquals("Akkudatenbank", german.getProperty("Main.8"));
		assertEquals("!no.such.key!", Messages.getString("no.such.key"));
	}

	@Test
	void textsUsedAsDataHoldWhatTheirUsersNeed() throws Exception {
		for (String name : new String[] { "messages.properties", "messages_de.properties" }) {
			Properties p = bundle(name);
			assertEquals(p.getProperty("DialogDatalogger.12"), p.getProperty("DataloggerConverter.0"), name);
			assertEquals("sicherheitsfrage", p.getProperty("DialogEditAccuDB.78"), name);
			assertEquals("Forming", p.getProperty("PanelForm.5"), name);
			assertEquals("nn", p.getProperty("Convert.30"), name);
			assertTrue(p.getProperty("Channel.15").endsWith("<font color=#"), name);
		}
	}
}
