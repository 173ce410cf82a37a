#!/usr/bin/env python3
"""Copies src/main/res to the given folder and adds values/ids.xml and values/public.xml, so that
aapt gives every resource that res/ defines the number that the first commit's R.java holds."""
import os, re, shutil, sys

out = sys.argv[1]
src = "src/main/res"
rjava = "src/main/java/com/zalrorix/portals_package1376/R.java"

ids = {}
kind = None
for line in open(rjava, encoding="utf-8"):
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+) = (0x[0-9a-f]+);", line)
    if m:
        ids[(kind, m.group(1))] = m.group(2)

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out) if os.path.isdir(src) else os.makedirs(out)
os.makedirs(os.path.join(out, "values"), exist_ok=True)

defined = set((k, n) for (k, n) in ids if k == "id")
tags = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
        "string-array": "array", "integer-array": "array", "array": "array"}
for folder in os.listdir(out):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(out, folder)):
        path = os.path.join(out, folder, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        text = open(path, encoding="utf-8").read()
        for tag, name in re.findall(r"<([\w-]+)\s+name=\"(\w+)\"", text):
            if tag in tags:
                defined.add((tags[tag], name))
        for t, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
            defined.add((t, name))

with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (k, n) in sorted(ids):
        if k == "id":
            f.write('\t<item type="id" name="%s"/>\n' % n)
    f.write("</resources>\n")
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (k, n) in sorted(defined):
        if (k, n) in ids:
            f.write('\t<public type="%s" name="%s" id="%s"/>\n' % (k, n, ids[(k, n)]))
    f.write("</resources>\n")
