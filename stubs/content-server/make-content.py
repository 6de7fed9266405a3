#!/usr/bin/env python3
# Rebuilds the sample content: the content DB (assets/data/languagesbeginner_v4.db) and the stand-in server's images and audio zips.
import os, sqlite3, subprocess, tempfile, zipfile

# (topic id, image, goal, ar, en, colour, [(word id, image, ar, en, colour)])
TOPICS = [
    (1, "topic_letters", 30, "الحروف", "Letters", "#7e57c2", [
        (101, "letter_a", "أ", "A", "#5c6bc0"), (102, "letter_b", "ب", "B", "#26a69a"),
        (103, "letter_c", "ت", "C", "#ef6c00"), (104, "letter_d", "ث", "D", "#8d6e63")]),
    (2, "topic_colors", 30, "الألوان", "Colours", "#ec407a", [
        (201, "red", "أحمر", "Red", "#e53935"), (202, "green", "أخضر", "Green", "#43a047"),
        (203, "blue", "أزرق", "Blue", "#1e88e5"), (204, "yellow", "أصفر", "Yellow", "#fdd835")]),
    (3, "topic_animals", 30, "الحيوانات", "Animals", "#8bc34a", [
        (301, "cat", "قطة", "Cat", "#ff9800"), (302, "dog", "كلب", "Dog", "#795548"),
        (303, "bird", "طائر", "Bird", "#03a9f4"), (304, "fish", "سمكة", "Fish", "#009688")]),
    (4, "topic_numbers", 30, "الأرقام", "Numbers", "#ffa000", [
        (401, "one", "واحد", "One", "#3f51b5"), (402, "two", "اثنان", "Two", "#9c27b0"),
        (403, "three", "ثلاثة", "Three", "#f44336"), (404, "four", "أربعة", "Four", "#00bcd4")]),
]
HERE = os.path.dirname(os.path.abspath(__file__))
DB = os.path.join(HERE, "..", "..", "src", "main", "assets", "data", "languagesbeginner_v4.db")
OUT = os.path.join(HERE, "files", "languagesbeginner")

def enc(text, row_id):  # stored form read by Util.decryption: each char + (id % 10 + 49), space stored as '@' + shift
    shift = row_id % 10 + 49
    return "".join(chr(ord("@" if c == " " else c) + shift) for c in text)

def build_db():
    if os.path.exists(DB):
        os.remove(DB)
    db = sqlite3.connect(DB)
    db.execute("CREATE TABLE topic(_id INTEGER PRIMARY KEY, image TEXT, goal INTEGER, ar TEXT, en TEXT)")
    db.execute("CREATE TABLE vocabulary(_id INTEGER PRIMARY KEY, topic INTEGER, image TEXT, ar TEXT, en TEXT)")
    for tid, img, goal, ar, en, _, words in TOPICS:
        db.execute("INSERT INTO topic VALUES(?,?,?,?,?)", (tid, enc(img, tid), goal, enc(ar, tid), enc(en, tid)))
        for wid, wimg, war, wen, _ in words:
            db.execute("INSERT INTO vocabulary VALUES(?,?,?,?,?)", (wid, tid, enc(wimg, wid), enc(war, wid), enc(wen, wid)))
    db.commit()
    db.close()

def build_images():
    os.makedirs(os.path.join(OUT, "image"), exist_ok=True)
    shapes = {1: "rectangle 24,24 104,104", 2: "circle 64,64 64,20", 3: "ellipse 64,64 44,30 0,360", 4: "polygon 64,18 112,106 16,106"}
    for tid, img, _, _, _, col, words in TOPICS:
        for name, colour, shape in [(img, col, "roundrectangle 14,14 114,114 20,20")] + [(w[1], w[4], shapes[tid]) for w in words]:
            subprocess.run(["/usr/bin/convert", "-size", "128x128", "xc:white", "-fill", colour, "-draw", shape,
                            "-strip", "PNG8:" + os.path.join(OUT, "image", name + ".png")], check=True)

def build_zips():
    os.makedirs(os.path.join(OUT, "mp3"), exist_ok=True)
    names = [n for t in TOPICS for n in [t[1]] + [w[1] for w in t[6]]]
    for lang, wave in (("ar", "sine"), ("en", "triangle")):
        with tempfile.TemporaryDirectory() as tmp, zipfile.ZipFile(os.path.join(OUT, "mp3", lang + ".zip"), "w") as z:
            tones = [(n, "%s %d" % (wave, 300 + 25 * i)) for i, n in enumerate(names)]
            for name, synth in tones + [("correct", "sine 660-990"), ("incorrect", "square 300-150")]:
                mp3 = os.path.join(tmp, name + ".mp3")
                subprocess.run(["sox", "-n", "-r", "22050", "-c", "1", "-C", "32", mp3, "synth", "0.3"] + synth.split()
                               + ["fade", "0.02", "0.3", "0.05", "vol", "0.5"], check=True)
                z.write(mp3, name + ".mp3")

build_db()
build_images()
build_zips()
