/*
 * Tests the lexicon loaded from the packed br.dat asset. It covers whole-word lookup, pattern
 * search with "." as wildcard and at most 12 results, clear(), loading into an empty lexicon, and
 * refusing input that lacks the expected header.
 */
package com.zenlevan.cacapalavras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The lexicon as the application loads it from br.dat.
 */
@RunWith(RobolectricTestRunner.class)
public class LexiconTest {
	private Lexicon lexicon;

	@Before
	public void load() {
		lexicon = ((WordSearchApplication) RuntimeEnvironment.getApplication()).getLexicon();
	}

	@Test
	public void containsWordFindsWholeWordsOnly() {
		assertTrue(lexicon.containsWord("CASA"));
		assertTrue(lexicon.containsWord("ABACAXI"));
		// A prefix of a longer word is not a word, and neither is a mix of letters the lexicon
		// never continues.
		assertFalse(lexicon.containsWord("CASAMENT"));
		assertFalse(lexicon.containsWord("CASAQZ"));
		assertFalse(lexicon.containsWord(""));
	}

	@Test
	public void findRandomPatternGivesWordsThatFitThePattern() {
		ArrayList<String> matches = lexicon.findRandomPattern("..A.E..");
		// A pattern with wildcards gives at least one match and never more than 12.
		assertTrue(matches.size() > 0 && matches.size() <= 12);
		for (String match : matches) {
			assertTrue(match, match.matches("..A.E.."));
			assertTrue(match, lexicon.containsWord(match));
		}
		// A pattern without wildcards gives itself if it is a word, or nothing.
		assertEquals(Arrays.asList("CASA"), lexicon.findRandomPattern("CASA"));
		assertEquals(Collections.emptyList(), lexicon.findRandomPattern("CASAMENT"));
	}

	@Test
	public void aClearedLexiconKnowsNoWord() {
		lexicon.clear();
		assertFalse(lexicon.containsWord("CASA"));
		assertEquals(Collections.emptyList(), lexicon.findRandomPattern("...."));
	}

	@Test
	public void anEmptyLexiconLoadsWordsLater() throws IOException {
		Lexicon empty = new Lexicon();
		assertFalse(empty.containsWord("CASA"));
		// Reads the same asset format the application loads.
		empty.addPackedWords(new DataInputStream(RuntimeEnvironment.getApplication().getAssets().open("br.dat")));
		assertTrue(empty.containsWord("CASA"));
		assertEquals(4, empty.findRandomPattern("CA..").get(0).length());
	}

	@Test(expected = IOException.class)
	public void aFileWithoutTheHeaderIsRefused() throws IOException {
		// The bytes lack the expected header, so the constructor throws IOException before reading
		// any word.
		new Lexicon(new DataInputStream(new ByteArrayInputStream("GWAD\0\1\0\0\0\1\0\0\0\0".getBytes())));
	}
}
