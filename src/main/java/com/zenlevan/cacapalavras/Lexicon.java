package com.zenlevan.cacapalavras;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/*
 * Compressed DAWG lexicon. The file starts with the id "DAWG", a 16 bit node count
 * and a 32 bit edge count, followed for each node by its 16 bit node value and
 * its 16 bit edges.
 * Node values pack:
 *   Letter (bits 0-4): letter which maps to this node from its parent
 *   Word (bit 6):      whether the path to this node is a complete word
 *   Edges (bits 7-11): number of edges of this node
 * On load, the index of the node's first edge is stored from bit 13 upward.
 * Edges hold the index of their target node.
 */

public class Lexicon {
	/**
	 * Edges are read as signed shorts; masking gives the unsigned target node index, 0 to 65535.
	 */
	private static class Edge {
		public static int getNode(int edgeInt) {
			return edgeInt & 0xffff;
		}
	}
	private static class Node {
		public static int getEdgeCount(int nodeInt) {
			return (nodeInt >> 7) & 0x1f;         // 5 bits
		}
		public static int getFirstEdge(int nodeInt) {
			return (nodeInt >> 13) & 0xffffff;    // 24 bits
		}
		/**
		 * Letter codes 0 to 25 map to 'A' to 'Z', so lookups must use uppercase letters.
		 */
		public static char getLetter(int nodeInt) {
			return (char) ((nodeInt & 0x1f) + 0x41);
		}
		public static boolean isWord(int nodeInt) {
			return ((nodeInt >> 6) & 1) == 1;
		}
	}

	/**
	 * find stops collecting once this many matches are found.
	 */
	private static final int MAX_WORDS = 12;

	private int[] edges;
	private int[] nodes;
	private int numNodes;
	private int[][] rands;    // per edge count (0 to 26), the order in which a node's edges are stored
	private int start;
	private Random rand;

	/**
	 * Empty lexicon: start -1 makes containsWord false and findRandomPattern return no matches
	 * until addPackedWords loads words.
	 */
	public Lexicon() throws IOException {
		this(null);
		edges = null;
		nodes = null;
		start = -1;
	}

	public Lexicon(DataInputStream in) throws IOException {
		rand = new Random();

		// Edge counts above 26 would index past rands and throw while loading.
		rands = new int[27][];
		for (int i = 0; i < 27; i++) {
			rands[i] = new int [i];
			for (int j = 0; j < i; j++) { rands[i][j] = j; }
			shuffle(rands[i]);
		}
		if (in != null) addPackedWords(in);
	}

	private void find (int n, String pattern, String word, ArrayList<String> matches) {
		if (n < 0 || pattern == null || pattern.length() == 0) return;
		int edgeCount, child;
		// '.' matches any letter. Children are visited from a random offset: with 4 edges and
		// nRand 2 the order is 2, 3, 0, 1, so repeated calls return different words first.
		if (pattern.charAt(0) == '.') {    // any letter
			edgeCount = Node.getEdgeCount(nodes[n]);
			// nextInt needs a positive bound.
			if (edgeCount == 0) return;

			int nRand = this.rand.nextInt(edgeCount);

			if (pattern.length() == 1) {
				for (int i = 0; i < edgeCount; i++) {
					child = getChildAt(n, (i+nRand) % edgeCount);
					if (Node.isWord(nodes[child])) {
						matches.add(word + Node.getLetter(nodes[child]));
						if (matches.size() >= MAX_WORDS) return;
					}
				}
				return;
			}
			else {
				for (int i = 0; i < edgeCount; i++) {
					child = getChildAt(n, (i+nRand) % edgeCount);
					find(child, pattern.substring(1), word + Node.getLetter(nodes[child]), matches);
					if (matches.size() >= MAX_WORDS) return;
				}
			}
		}
		// A wildcard branch that ends without enough matches falls through here with '.'. That
		// matches no letter, so getChild returns -1.
		child = getChild(n, pattern.charAt(0));
		if (child == -1) return;
		if (pattern.length() == 1) {
			if (!Node.isWord(nodes[child])) return;
			matches.add(word + pattern.charAt(0));
		}
		else find(child, pattern.substring(1), word + pattern.charAt(0), matches);
	}

	private int getChild(int n, char letter) {
		int edgeCount = Node.getEdgeCount(nodes[n]);
		int firstEdge = Node.getFirstEdge(nodes[n]);
		for (int i = 0; i < edgeCount; i++) {
			int child = Edge.getNode(edges[firstEdge + i]);
			// Edges pointing past the node table are skipped.
			if (child < numNodes && Node.getLetter(nodes[child]) == letter) return child;
		}
		return -1;
	}

	/**
	 * pos must be below the node's edge count; no range check is done.
	 */
	private int getChildAt(int n, int pos) {
		int firstEdge = Node.getFirstEdge(nodes[n]);
		return Edge.getNode(edges[firstEdge + pos]);
	}

	private boolean search(int n, String word) {
		if (n < 0 || word == null || word.length() == 0) return false;
		int child;
		child = getChild(n, word.charAt(0));
		// Node 0 is the root, so a child index of 0 counts as a miss. A word is found only if its
		// last node carries the word bit.
		if (child <= 0 || (word.length() == 1 && (child <= 0 || !Node.isWord(nodes[child]))))
			return false;
		return word.length() == 1 || search(child, word.substring(1));
	}

	/**
	 * Each call replaces nodes and edges rather than merging. Each node's edges are stored
	 * contiguously: a node with 3 edges at edgeIndex 10 takes slots 10 to 12, and the next node
	 * starts at 13.
	 */
	public void addPackedWords(DataInputStream in) throws IOException {
		byte[] id     = new byte[4];
		in.read(id, 0, 4);
		numNodes      = in.readShort() & 0xffff;
		int numEdges  = in.readInt();

		if (!Arrays.equals(id, new byte[] {'D', 'A', 'W', 'G'}) || numNodes <= 0 || numEdges <= 0)
			throw new IOException("Improperly formed lexicon file");

		nodes = new int[numNodes];
		edges = new int[numEdges + 1];

		int edgeCount = 0, edgeIndex = 0;

		for (int i = 0; i < numNodes; i++) {
			// readShort sign-extends, and the first-edge index is ORed in at bit 13, so stored
			// node values must keep bits 13 to 15 clear.
			edgeCount = Node.getEdgeCount(nodes[i] = in.readShort());

			// store the index of the node's first edge
			nodes[i] |= (edgeIndex << 13);

			for (int j = 0; j < edgeCount; j++)
				edges[rands[edgeCount][j] + edgeIndex] = in.readShort();

			edgeIndex += edgeCount;
		}
		start = 0;
	}

	public void clear() {
		edges = null;
		nodes = null;
		start = -1;
	}

	public boolean containsWord(String word) {
		return search(start, word);
	}

	public ArrayList<String> findRandomPattern(String search) {
		ArrayList<String> matches = new ArrayList<String>();
		find(start, search, "", matches);
		return matches;
	}

	/**
	 * Swaps each position in place with a randomly chosen one.
	 */
	public void shuffle(int array[]) {
		int len = array.length;

		for (int i = 0; i < len; i++) {
			int other = rand.nextInt(len);
			int temp = array[i];
			array[i] = array[other];
			array[other] = temp;
		}
	}
}
