#!/usr/bin/env python3
"""Builds src/main/assets/br.dat, the packed word graph that Lexicon reads, from Debian's
wbrazilian list (GPL-2): python3 tools/make_br_dat.py [/usr/share/dict/brazilian]

Names (capitalised entries) are dropped, accents stripped, words uppercased, and A-Z words of
3 to 12 letters kept. The format is the one in Lexicon's header comment, big-endian."""
import os, re, struct, sys, unicodedata

source = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/dict/brazilian"
words = set()
with open(source, encoding="utf-8") as f:
	for line in f:
		w = line.strip()
		if not w or w[0].isupper():
			continue
		w = "".join(c for c in unicodedata.normalize("NFD", w) if not unicodedata.combining(c)).upper()
		if re.fullmatch("[A-Z]{3,12}", w):
			words.add(w)


class Node:
	def __init__(self, letter):
		self.letter, self.word, self.kids = letter, False, {}

	def key(self):
		return (self.letter, self.word, tuple(id(k) for k in self.kids.values()))


# Incremental minimal graph over sorted words: once a word is added, the nodes below the common
# prefix with the next word are final and are merged with an equal registered node.
register, root, path = {}, Node(0), []


def minimise(depth):
	while len(path) > depth:
		parent, letter, child = path.pop()
		parent.kids[letter] = register.setdefault(child.key(), child)


for w in sorted(words):
	common = 0
	while common < len(path) and path[common][1] == w[common]:
		common += 1
	minimise(common)
	node = path[-1][2] if path else root
	for c in w[common:]:
		child = Node(ord(c) - ord("A"))
		node.kids[c] = child
		path.append((node, c, child))
		node = child
	node.word = True
minimise(0)

order, index = [root], {id(root): 0}
for node in order:
	for kid in node.kids.values():
		if id(kid) not in index:
			index[id(kid)] = len(order)
			order.append(kid)
edges = sum(len(n.kids) for n in order)
assert len(order) < 65536
out = [b"DAWG", struct.pack(">Hi", len(order), edges)]
for n in order:
	out.append(struct.pack(">H", n.letter | n.word << 6 | len(n.kids) << 7))
	out.append(b"".join(struct.pack(">H", index[id(k)]) for k in n.kids.values()))
target = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "br.dat")
os.makedirs(os.path.dirname(target), exist_ok=True)
with open(target, "wb") as f:
	f.write(b"".join(out))
print(f"{len(words)} words, {len(order)} nodes, {edges} edges -> {target}")
